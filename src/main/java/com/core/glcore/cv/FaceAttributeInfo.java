/*
 * Wraps one detected face for the renders; instances are built only inside this package, by
 * MMCVInfo.
 */
package com.core.glcore.cv;

import com.welnotec.SingleFaceInfo;

/**
 * One face of a frame as the renders read it: rects as x, y, width, height; landmarks as all x
 * values then all y values.
 */
public class FaceAttributeInfo {
    private final SingleFaceInfo face;

    FaceAttributeInfo(SingleFaceInfo face) {
        this.face = face;
    }

    public float[] getOrigFaceRect() {
        // Prefers the original face rect and falls back to face_rect_ when that is null.
        return toXYWH(face.orig_face_rect_ != null ? face.orig_face_rect_ : face.face_rect_);
    }

    public float[] getLandmarks104() {
        return face.landmarks_104_;
    }

    public float[] getOriglandmarks_104() {
        return face.orig_landmarks_104_;
    }

    public float[] getEulerAngles() {
        return face.euler_angles_;
    }

    private static float[] toXYWH(float[] rect) {
        // Turns left, top, right, bottom into x, y, width, height, so 10,20,110,220 gives
        // 10,20,100,200; a null or short array gives null.
        if (rect == null || rect.length < 4) {
            return null;
        }
        return new float[]{rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]};
    }
}
