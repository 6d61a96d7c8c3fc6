package com.talvetra.moment.config;

/**
 * Has the same progress and finish methods as DataProcessListener, but no error callback.
 */
public interface MRecorderActions$OnProcessProgressListener {
		void onProcessProgress(float progress);

		void onProcessFinished();
	}
