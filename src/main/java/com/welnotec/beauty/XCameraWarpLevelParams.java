/*
 * Two face warp amounts; VideoParams holds one from construction.
 */
package com.welnotec.beauty;

public class XCameraWarpLevelParams {
    public float mm_thin_face_;
    public float eye_size_;
}
