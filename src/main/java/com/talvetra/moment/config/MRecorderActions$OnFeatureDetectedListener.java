package com.talvetra.moment.config;

/**
 * The raw feature bytes arrive in one method and the integer status in another.
 */
public interface MRecorderActions$OnFeatureDetectedListener {
		void onFeatureDetected(byte[] features_result);

		void onFaceDetectedStatus(int status);
	}
