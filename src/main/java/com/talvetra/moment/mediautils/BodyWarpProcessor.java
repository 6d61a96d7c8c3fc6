/*
 * Prepares body-warp parameters for each frame from detected body keypoints and attaches a shared
 * result object to the frame's MMCVInfo. Width, scale factor, leg length and gradual switching are
 * set separately, then read on the next processBodyWarp call. The setter, processBodyWarp and
 * release share this object's lock, so a settings change never lands halfway through building a
 * frame's parameters.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.cv.MMCVInfo;
import com.welnotec.MMJoint;
import com.welnotec.beauty.BeautyProcessor;
import com.welnotec.beauty.BodyWarpGroup;
import com.welnotec.beauty.BodyWarpInfo;
import com.welnotec.beauty.BodyWarpParams;
import com.welnotec.bodylandmark.BodyLandmarkPostInfo;

public class BodyWarpProcessor {

    private BodyWarpGroup bodyWarpGroup;
    private BodyWarpParams bodyWarpParams;
    private float bodyWidth = 0.f;
    /**
     * Defaults: width 0, scale 0.55, legs 0, until setBodyWarpParam is called.
     */
    private float bodyScaleFactor = 0.55f;
    private float legsLength = 0.0f;
    private boolean gradualSwitch = true;
    private BeautyProcessor beautyProcessor = new BeautyProcessor();

    public BodyWarpInfo bodyWarpInfo;

    public BodyWarpProcessor() {
    }

    public synchronized void setBodyWarpParam(float width, float scaleFactor, float legsLength) {
        this.bodyWidth = width;
        this.bodyScaleFactor = scaleFactor;
        this.legsLength = legsLength;
    }

    /**
     * The params and the group are created even when the call then returns early for lack of
     * landmarks. The group is the only entry in the params' group array, so later writes to its
     * fields show through the params.
     */
    public synchronized void processBodyWarp(MMCVInfo mmcvInfo, int width, int height, int rotate, int show_rotate, boolean flip, BodyLandmarkPostInfo bodyLandmarkPostInfo) {
        if (bodyWarpParams == null) {
            bodyWarpParams = new BodyWarpParams();
        }

        if (bodyWarpGroup == null) {
            bodyWarpGroup = new BodyWarpGroup();

            bodyWarpParams.body_warp_params_group_ = new BodyWarpGroup[1];
            bodyWarpParams.body_warp_params_group_[0] = bodyWarpGroup;
        }

        // With no landmark info or no multi-person joints, the frame's MMCVInfo is left untouched.
        if (bodyLandmarkPostInfo == null) {
            return;
        }
        MMJoint[][] multiPerson = bodyLandmarkPostInfo.multi_person_;
        if (multiPerson == null) {
            return;
        }

        bodyWarpParams.image_width_ = width;
        bodyWarpParams.image_height_ = height;
        bodyWarpParams.body_keypoints_ = multiPerson;
        bodyWarpParams.rotate_degree_ = rotate;
        bodyWarpParams.restore_degree_ = show_rotate;
        bodyWarpParams.fliped_show_ = flip;
        bodyWarpParams.body_warp_gradual_switch_ = gradualSwitch;
        // Fixed at 1.0 no matter which switch state is set.
        bodyWarpParams.body_warp_gradual_thresh_ = 1.0f;

        bodyWarpGroup.body_width_ = bodyWidth;
        bodyWarpGroup.legs_length_ = legsLength;
        bodyWarpGroup.up_body_scale_factor_ = bodyScaleFactor;


        // One BodyWarpInfo instance is reused and attached to every frame processed.
        if (bodyWarpInfo == null) {
            bodyWarpInfo = new BodyWarpInfo();
        }
        mmcvInfo.setBodyWarpInfo(bodyWarpInfo);

    }

    public synchronized void release() {
        if (beautyProcessor != null) {
            beautyProcessor.Release();
        }
    }

    /**
     * Not synchronized; it takes effect on the next processBodyWarp call.
     */
    public void openGradualSwitch(boolean open) {
        gradualSwitch = open;
    }

}
