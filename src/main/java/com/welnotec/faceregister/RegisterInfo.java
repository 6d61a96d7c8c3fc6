/*
 * Holds the result of a registration pass: it adds a map of per-face SingleRegisterInfo records,
 * keyed by integer, to the video result.
 */
package com.welnotec.faceregister;

import com.welnotec.videoprocessor.VideoInfo;

import java.util.HashMap;

public class RegisterInfo extends VideoInfo {
	public HashMap<Integer, SingleRegisterInfo> register_infos_;

	public static class RegisterType {
		final RegisterInfo info;

		public RegisterType(RegisterInfo info) {
			this.info = info;
		}
		
		/**
		 * These values do not follow declaration order, because BOTTOM_FACE is 3 and TOP_FACE is
		 * 4.
		 */
		public static final int FRONT_FACE = 0;
		public static final int LEFT_FACE = 1;
		public static final int RIGHT_FACE = 2;
		public static final int TOP_FACE = 4;
		public static final int BOTTOM_FACE = 3;
	}
}
