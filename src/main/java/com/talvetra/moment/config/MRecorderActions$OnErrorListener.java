package com.talvetra.moment.config;

import com.talvetra.moment.recorder.MomoRecorder;

/**
 * Passes the recorder along, so one listener can tell several recorders apart.
 */
public interface MRecorderActions$OnErrorListener {
		void onError(final MomoRecorder recorder, final int err_type, final int err_code);
	}
