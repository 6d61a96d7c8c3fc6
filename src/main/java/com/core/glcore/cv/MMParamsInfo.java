/*
 * Holds one native parameter object chosen by a type code and exposes setters that write fields on
 * it. The constructor builds the object for the type and stores it in each holder field whose
 * declared type it fits, so baseParams and the typed holder are one instance. getParams later
 * picks a holder by the same code. Most setters write straight into one holder without checking
 * which holder was built, so callers must use only the setter group that matches the type chosen
 * at construction.
 */
package com.core.glcore.cv;

import com.welnotec.BaseParams;
import com.welnotec.FaceParams;
import com.welnotec.beauty.XCameraWarpLevelParams;
import com.welnotec.bodylandmark.BodyLandmarkParams;
import com.welnotec.express.ExpressParams;
import com.welnotec.segmentation.SegmentationParams;
import com.welnotec.videoprocessor.VideoParams;

public class MMParamsInfo {
    /**
     * Type codes passed to the constructor; each code selects which holder fields receive an
     * object.
     */
    public static final int VIDEO_PARAMS_TYPE = 1;   //VideoParams
    public static final int FACE_PARAMS_TYPE = 2;   //FaceParams
    public static final int BASIC_PARAMS_TYPE = 3;   //BaseParams
    public static final int SEGMENT_PARAMS_TYPE = 4;   //SegmentationParams
    public static final int BODY_PARAMS_TYPE = 5;   //BodyLandmarkParams
    public static final int EXPRESS_PARAMS_TYPE = 6;   //ExpressParams
    /**
     * Holder fields share one object: for example, with type 1 the same VideoParams sits in
     * videoParams, faceParams and baseParams, so a face setter and a video setter change a single
     * instance.
     */
    BaseParams baseParams = null;
    VideoParams videoParams = null;
    FaceParams faceParams = null;
    SegmentationParams segmentationParams = null;
    BodyLandmarkParams bodyLandmarkParams = null;
    ExpressParams expressParams;


    /**
     * Read by getParams to pick the holder; the default matches what the no-arg constructor
     * builds.
     */
    int paramType = VIDEO_PARAMS_TYPE;

    /**
     * Gives the same state as new MMParamsInfo(VIDEO_PARAMS_TYPE).
     */
    public MMParamsInfo() {
        videoParams = new VideoParams();
        baseParams = videoParams;
        faceParams = videoParams;
        paramType = VIDEO_PARAMS_TYPE;

    }

    /**
     * A code other than 1 to 6 builds nothing and leaves every holder null, so getParams and
     * getBaseParams return null and each setter except setUseTracking throws NullPointerException.
     */
    public MMParamsInfo(int type) {
        paramType = type;
        switch (paramType) {
            case VIDEO_PARAMS_TYPE:
                videoParams = new VideoParams();
                baseParams = videoParams;
                faceParams = videoParams;
                break;
            case FACE_PARAMS_TYPE:
                faceParams = new FaceParams();
                baseParams = faceParams;
                break;
            // The basic type builds a FaceParams, so face setters work for it as well as base
            // setters.
            case BASIC_PARAMS_TYPE:
                faceParams = new FaceParams();
                baseParams = faceParams;
                break;
            case SEGMENT_PARAMS_TYPE:
                segmentationParams = new SegmentationParams();
                baseParams = segmentationParams;
                break;
            case BODY_PARAMS_TYPE:
                bodyLandmarkParams = new BodyLandmarkParams();
                baseParams = bodyLandmarkParams;
                break;
            case EXPRESS_PARAMS_TYPE:
                expressParams = new ExpressParams();
                baseParams = expressParams;
                break;
            default:
                break;
        }
    }


    /**
     * Returns the holder named by paramType. For each of the six codes, that holder is the object
     * the constructor also stored in baseParams, so the result matches getBaseParams; for an
     * unknown code both are null.
     */
    public BaseParams getParams() {
        // This local shadows the field, which is why the basic case reads this.baseParams.
        BaseParams baseParams = null;
        switch (paramType) {
            case VIDEO_PARAMS_TYPE:
                baseParams = videoParams;
                break;
            case FACE_PARAMS_TYPE:
                baseParams = faceParams;
                break;
            case BASIC_PARAMS_TYPE:
                baseParams = this.baseParams;
                break;
            case SEGMENT_PARAMS_TYPE:
                baseParams = segmentationParams;
                break;
            case BODY_PARAMS_TYPE:
                baseParams = bodyLandmarkParams;
                break;
            case EXPRESS_PARAMS_TYPE:
                baseParams = expressParams;
                break;
            default:
                break;
        }
        return baseParams;
    }

    public BaseParams getBaseParams() {
        return baseParams;
    }

    /**
     * Null unless the type is 1.
     */
    public VideoParams getVideoParams() {
        return videoParams;
    }

    /**
     * Non-null only for types 1, 2 and 3.
     */
    public FaceParams getFaceParams() {
        return faceParams;
    }

    /**
     * Null unless the type is 5.
     */
    public BodyLandmarkParams getBodyLandmarkParams() {
        return bodyLandmarkParams;
    }

    /**
     * Null unless the type is 6.
     */
    public ExpressParams getExpressParams() {
        return expressParams;
    }

    /**
     * basic params
     **/
    public void setRotateDegree(int degree) {
        // Works for any of the six known types, because each constructor branch sets baseParams.
        baseParams.rotate_degree_ = degree;
    }

    public void setRestoreDegree(int degree) {
        baseParams.restore_degree_ = degree;
    }

    public void setFlipedShow(boolean fliped_show) {
        baseParams.fliped_show_ = fliped_show;
    }


    /**
     * Face params
     **/

    public void setMaxFaces(int max_faces_) {
        // Face setters need faceParams, which is filled only for types 1, 2 and 3; any other type
        // throws NullPointerException here.
        faceParams.max_faces_ = max_faces_;
    }

    public void setKeypoints_stable_coef(float keypoints_stable_coef_) {
        faceParams.keypoints_stable_coef_ = keypoints_stable_coef_;
    }

    public void setPose_estimation_type(int pose_estimation_type_) {
        faceParams.pose_estimation_type_ = pose_estimation_type_;
    }

    public void setPose_stable_coef(float pose_stable_coef_) {
        faceParams.pose_stable_coef_ = pose_stable_coef_;
    }

    public void setDetect_single_frame(boolean detect_single_frame_) {
        faceParams.detect_single_frame_ = detect_single_frame_;
    }

    public void setImage_quality_controller(boolean image_quality_controller_) {
        faceParams.image_quality_controller_ = image_quality_controller_;
    }

    public void setUse_npd(boolean use_npd_) {
        faceParams.use_npd_ = use_npd_;
    }

    public void setNpdAccelerate(boolean npd_accelerate_) {
        faceParams.npd_accelerate_ = npd_accelerate_;
    }

    public void setAsynchronousFaceDetect(boolean asynchronous_face_detect_) {
        faceParams.asynchronous_face_detect_ = asynchronous_face_detect_;
    }

    public void setSupperStableMode(boolean supper_stable_mode_) {
        faceParams.supper_stable_mode_ = supper_stable_mode_;
    }

    public void setFov(double fov_) {
        faceParams.fov_ = fov_;
    }

    public void setzFar(double zFar_) {
        faceParams.zFar_ = zFar_;
    }

    public void setzNear(double zNear_) {
        faceParams.zNear_ = zNear_;
    }

    public void setSaveFeatures(boolean save_features_) {
        faceParams.save_features_ = save_features_;
    }

    public void setAsynchronousSaveFeatures(boolean asynchronous_save_features_) {
        faceParams.asynchronous_save_features_ = asynchronous_save_features_;
    }

    public void setFaceDetectDebugOn(boolean on) {
        faceParams.debug_on_ = on;
    }

    public void setDebugOutput(String path) {
        faceParams.debug_output_ = path;
    }

    /**
     * Video Params
     **/

    public void setExpressionSwitch(boolean expression_switch_) {
        // Video setters need videoParams, which is filled only for type 1, including the no-arg
        // constructor.
        videoParams.expression_switch_ = expression_switch_;
    }

    public void setEyeClassifySwitch(boolean eye_classify_switch_) {
        videoParams.eye_classify_switch_ = eye_classify_switch_;
    }

    public void setBeautySwitch(boolean beauty_switch_) {
        videoParams.beauty_switch_ = beauty_switch_;
    }

    public void setWarpType(int warp_type_) {
        videoParams.warp_type_ = warp_type_;
    }

    public void setMultifacesSwitch(boolean multifaces_switch_) {
        videoParams.multifaces_switch_ = multifaces_switch_;
    }

    public void setWarpLevel1(float warp_level1_) {
        videoParams.warp_level1_ = warp_level1_;
    }

    public void setWarpLevel2(float warp_level2_) {
        videoParams.warp_level2_ = warp_level2_;
    }

    public void setWarpLevelGroup(XCameraWarpLevelParams warp_level_group_) {
        // Stores the caller's reference, so later changes to that object are seen through these
        // params.
        videoParams.warp_level_group_ = warp_level_group_;
    }

    public void setSkinSwitch(boolean switch_) {
        videoParams.skin_switch_ = switch_;
    }

    public void setFaceWarpGradualSwitch(boolean switch_) {
        videoParams.face_warp_gradual_switch_ = switch_;
    }

    /**
     * Segmentation Params
     **/
    public void setReset(boolean reset_) {
        // Needs type 4, the only type that builds segmentationParams.
        segmentationParams.reset_ = reset_;
    }

    public void setSegmentDebugOn(boolean on) {
        segmentationParams.debug_on_ = on;
    }

    public void setBodyLandDebugOn(boolean on) {
        // Needs type 5; this setter has no null check.
        bodyLandmarkParams.debug_on_ = on;
    }

    /**
     * BodyLandmarkParams
    * */
    public void setUseTracking(boolean tracking) {
        // The null check makes this a no-op for any type other than 5.
        if (bodyLandmarkParams != null) {
            bodyLandmarkParams.use_tracking_ = tracking;
        }
    }



    /***
     *Express Params
     * */

     public void  setOriginFaceRects(float[][] origin_face_rect_){
        // Needs type 6; the array reference is stored as given, so the caller's later writes show
        // through.
        expressParams.orig_face_rect_ = origin_face_rect_;
    }

    public void setOriginLandmarks96(float[][] origin_landmarks96_) {
        expressParams.origin_landmarks96_ = origin_landmarks96_;
    }
}
