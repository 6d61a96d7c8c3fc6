package com.talvetra.moment.config;

import com.talvetra.moment.recorder.MomoRecorder;

/**
 * The method name starts uppercase, so implementers must spell it exactly the same way.
 */
public interface MRecorderActions$OnWiredHeadsetStatusListener {
		void OnWiredHeadsetStatus(final MomoRecorder recorder, final int state, final int has_mic);
	}
