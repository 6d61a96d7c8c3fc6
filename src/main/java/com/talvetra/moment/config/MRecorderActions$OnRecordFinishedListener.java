package com.talvetra.moment.config;

/**
 * Finishing progress here is an int, while the process listeners use a float.
 */
public interface MRecorderActions$OnRecordFinishedListener {
		void onRecordFinished();

		void onFinishingProgress(int progress);

		void onFinishError(String err);
	}
