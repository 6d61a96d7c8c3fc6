package com.talvetra.moment.config;

/**
 * Error callback that carries a type, a code and a message string.
 */
public interface MRecorderActions$OnProcessErrorListener {
		void onErrorCallback(final int err_type, final int err_code, final String errMsg);
	}
