package com.welnotec.faceregister;

import com.welnotec.videoprocessor.VideoInfo;

import java.util.HashMap;

public class RegisterInfo extends VideoInfo {
	/**
	 * Per-face results, one SingleRegisterInfo per Integer key.
	 */
	public HashMap<Integer, SingleRegisterInfo> register_infos_;
}
