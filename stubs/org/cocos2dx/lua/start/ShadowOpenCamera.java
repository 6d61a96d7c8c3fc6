package org.cocos2dx.lua.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera: Robolectric's camera shadow, remembering the camera that was
 * opened last, so that the start's {@code camera} command can hand it preview frames.
 */
@Implements(Camera.class)
public class ShadowOpenCamera extends ShadowCamera {
	private static Camera last;

	@Implementation
	protected static Camera open() {
		return last = ShadowCamera.open();
	}

	@Implementation
	protected static Camera open(int cameraId) {
		return last = ShadowCamera.open(cameraId);
	}

	/** The camera opened last, or null once it is released. */
	public static Camera openCamera() {
		return last == null || ((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(last)).isReleased() ? null : last;
	}
}
