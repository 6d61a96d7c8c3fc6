/*
 * Plain arrays holding one face's tracking results, filled by the processors.
 */
package com.welnotec;

/**
 * One detected face. Rects are x_min, y_min, x_max, y_max; landmarks hold all x values, then all
 * y values; euler_angles_ are pitch, yaw, roll in degrees. The orig_ fields are in the frame's
 * own coordinates, the others in the upright (rotated) image.
 */
public class SingleFaceInfo {
    public int tracking_id_;
    public float face_prob_;
    public float[] face_rect_;
    public float[] orig_face_rect_;
    /**
     * For n points, point i has its x at index i and its y at index n + i.
     */
    public float[] landmarks_96_;
    public float[] landmarks_104_;
    public float[] orig_landmarks_104_;
    public float[] euler_angles_;
    public int features_quality_;
}
