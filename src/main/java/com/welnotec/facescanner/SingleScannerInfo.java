package com.welnotec.facescanner;

/**
 * Holds one face's results. All fields are public and there is no logic.
 */
public class SingleScannerInfo {
    public int tracking_id_;
    public int face_id_;       // 稳定id
    public float face_prob_;   // 人脸检测候选框置信度
    public float[] face_rect_;       // 人脸候选框 x_min y_min x_max y_max; size=4
    public float[] stable_face_bounds_;
    public float[] landmarks_96_;
    public int features_quality_;
    public byte[] features_;    // 人脸特征值
    public float[] euler_angles_;    // 人脸欧拉角 三个float 分别保存 pitch yaw roll
}
