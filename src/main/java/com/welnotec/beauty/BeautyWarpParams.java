/*
 * Input to BeautyProcessor.GetWarpKeyPoints: image size, both rotations, warp levels, and the
 * landmark and angle arrays.
 */
package com.welnotec.beauty;

public class BeautyWarpParams {
    public int image_width_;
    public int image_height_;
    public int warp_type_;
    public int restore_degree_;
    public int rotate_degree_;
    public boolean is_stable_;
    public boolean multifaces_switch_;
    public XCameraWarpLevelParams[] warp_level_group_;
    public float[][] landmarks104_;
    public float[][] euler_angle_;
}
