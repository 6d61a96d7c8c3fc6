package com.talvetra.moment.config;

/**
 * Holder of the processing listeners below; the other listener interfaces carry its name followed
 * by a $ suffix.
 */
public class MRecorderActions {

	/**
	 * Progress, finish and error callbacks; an error carries a type code together with the exception.
	 */
	public interface DataProcessListener {
		void onProcessProgress(float progress);

		void onProcessFinished();

		void onProcessError(final int err_type, final Exception e);
	}

	/**
	 * Error callback that carries a type, a code and a message string.
	 */
	public interface OnProcessErrorListener {
		void onErrorCallback(final int err_type, final int err_code, final String errMsg);
	}

	/**
	 * Has the same progress and finish methods as DataProcessListener, but no error callback.
	 */
	public interface OnProcessProgressListener {
		void onProcessProgress(float progress);

		void onProcessFinished();
	}
}
