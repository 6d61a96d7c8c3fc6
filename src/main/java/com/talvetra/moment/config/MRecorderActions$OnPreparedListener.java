package com.talvetra.moment.config;

import com.talvetra.moment.recorder.MomoRecorder;

/**
 * Receives the recorder the event refers to.
 */
public interface MRecorderActions$OnPreparedListener {
		void onPrepared(final MomoRecorder recorder);
	}
