/*
 * The full face settings: FaceParams plus feature switches, warp levels and tracking options,
 * taken by VideoProcessor and FaceRecog4Pet.
 */
package com.welnotec.videoprocessor;

import com.welnotec.FaceParams;
import com.welnotec.beauty.XCameraWarpLevelParams;

public class VideoParams extends FaceParams {
    public boolean expression_switch_;
    public boolean eye_classify_switch_;
    public boolean beauty_switch_;
    public boolean multifaces_switch_;
    public boolean skin_switch_;
    public boolean face_warp_gradual_switch_;
    public int warp_type_;
    public float warp_level1_;
    public float warp_level2_;
    /**
     * Created along with the params, so callers can set its fields directly.
     */
    public XCameraWarpLevelParams warp_level_group_ = new XCameraWarpLevelParams();
    public boolean use_mix_;
    public boolean feature_strict_;
    public boolean do_facedect_corp_center_;
    public boolean track_switch_;
    public int save_features_version_;
    public int focal_length_multiply_;
    /**
     * Has no default, so it stays null unless set.
     */
    public float[] constraint_euler_angles_;
}
