package com.welnotec.arpet;

import com.welnotec.videoprocessor.VideoParams;

public class ArpetParams extends VideoParams {
	/**
	 * whether to perform low quality image detection
	 */
	public boolean quality_switch_;

	/**
	 * whether to perform face detection
	 */
	public boolean face_detect_switch_;

	/**
	 * whether to perform photostation detection
	 */
	public boolean photostation_switch_;

	/**
	 * whether to perform scenary detection
	 */
	public boolean scenary_switch_;

	/**
	 * whether to perform exposed body parts detection
	 */
    public boolean exposed_switch_;

    /**
     * All five detection switches start on, on top of the VideoParams defaults. Turn off the ones
     * not needed before ProcessFrame.
     */
    public ArpetParams(){
    	super();
    	quality_switch_ = true;
    	face_detect_switch_ = true;
    	photostation_switch_ = true;
    	scenary_switch_ = true;
    	exposed_switch_ = true;
    }
}
