package com.talvetra.moment.config;

/**
 * Progress, finish and error callbacks; an error carries a type code together with the exception.
 */
public interface MRecorderActions$DataProcessListener {
		void onProcessProgress(float progress);

		void onProcessFinished();

		void onProcessError(final int err_type, final Exception e);
	}
