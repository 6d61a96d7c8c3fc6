/*
 * BaseParams plus rectangle and landmark arrays in the frame's own coordinates.
 */
package com.welnotec.express;

import com.welnotec.BaseParams;

public class ExpressParams extends BaseParams {
    public float[][] orig_face_rect_;
    public float[][] origin_landmarks96_;
}
