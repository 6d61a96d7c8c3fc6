package com.talvetra.moment.config;

import android.hardware.Camera;

/**
 * The method name starts uppercase, so implementations must spell it exactly the same way.
 */
public interface MRecorderActions$OnCameraSetListener {
		void OnCameraSet(final Camera camera);
	}
