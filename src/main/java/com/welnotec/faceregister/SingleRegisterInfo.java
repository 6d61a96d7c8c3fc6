/*
 * Plain per-face record holding the box, tracking id, landmarks, angles, feature bytes, quality
 * and register type.
 */
package com.welnotec.faceregister;

public class SingleRegisterInfo {
	public float[] face_rect_;
	public int tracking_id_;
	public float face_prob_;
	public float[] landmarks_96_;
	public float[] euler_angles_;
	public byte[] features_;
	public int features_quality_;
	public int register_type_;
}
