package com.welnotec.faceregister;

public class RegisterParams$CaptureType {
	final RegisterParams params;
	
	public RegisterParams$CaptureType(RegisterParams params) {
		this.params = params;
	}
		
	/**
	 * Static codes; 0 is the capture_type_ default, and params is unused.
	 */
	public static final int CAPTURE_FRONT_FACE = 0;
	public static final int CAPTURE_UNFRONT_FACE = 1;
}
