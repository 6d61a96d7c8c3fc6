package com.talvetra.moment.config;

/**
 * Reports the face detection result as a single boolean.
 */
public interface MRecorderActions$OnFacedetectedListener {
		void onFaceDetected(final boolean detected);
	}
