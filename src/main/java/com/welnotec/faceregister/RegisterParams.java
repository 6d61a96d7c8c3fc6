/*
 * Holds the input options for a registration pass: a capture flag and a capture type on top of the
 * video parameters, with CaptureType naming the allowed capture_type_ values.
 */
package com.welnotec.faceregister;

import com.welnotec.videoprocessor.VideoParams;

public class RegisterParams extends VideoParams {
	public boolean do_capture_ = false;
	/**
	 * The default 0 equals CaptureType.CAPTURE_FRONT_FACE.
	 */
	public int capture_type_ = 0;

	public static class CaptureType {
		final RegisterParams params;

		public CaptureType(RegisterParams params) {
			this.params = params;
		}
		
		public static final int CAPTURE_FRONT_FACE = 0;
		public static final int CAPTURE_UNFRONT_FACE = 1;
	}
}
