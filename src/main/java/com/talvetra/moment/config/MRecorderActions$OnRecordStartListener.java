package com.talvetra.moment.config;

/**
 * A boolean result, so a failed start is reported through this same callback.
 */
public interface MRecorderActions$OnRecordStartListener {
		void onRecordStarted(final boolean success);
	}
