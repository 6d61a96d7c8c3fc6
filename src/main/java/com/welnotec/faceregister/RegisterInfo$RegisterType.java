package com.welnotec.faceregister;

public class RegisterInfo$RegisterType {
	final RegisterInfo info;
	
	public RegisterInfo$RegisterType(RegisterInfo info) {
		this.info = info;
	}
		
	/**
	 * Static pose codes 0 to 4; the stored info is never read.
	 */
	public static final int FRONT_FACE = 0;
	public static final int LEFT_FACE = 1;
	public static final int RIGHT_FACE = 2;
	public static final int TOP_FACE = 4;
	public static final int BOTTOM_FACE = 3;
}
