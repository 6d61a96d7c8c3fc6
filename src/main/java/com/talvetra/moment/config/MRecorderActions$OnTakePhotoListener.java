package com.talvetra.moment.config;

/**
 * Reports a status int and an Exception together in one callback.
 */
public interface MRecorderActions$OnTakePhotoListener {
		void onTakePhotoComplete(final int status, final Exception e);
	}
