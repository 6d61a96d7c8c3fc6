package com.welnotec.faceregister;

import com.welnotec.videoprocessor.VideoParams;

public class RegisterParams extends VideoParams {
	/**
	 * Capture stays off unless set.
	 */
	public boolean do_capture_ = false;
	/**
	 * The default 0 equals RegisterParams$CaptureType.CAPTURE_FRONT_FACE.
	 */
	public int capture_type_ = 0;
}
