package com.talvetra.moment.config;

/**
 * Stop notification with no arguments and no error information.
 */
public interface MRecorderActions$OnRecordStoppedListener {
		void onRecordStopped();
	}
