/*
 * Runs the face rig on a frame and wraps the first face it reports. The rig is created on the
 * first call and kept in a static field guarded by the class lock. Each call builds fresh
 * parameters that carry only the frame's orientation settings.
 */
package com.core.glcore.util;

import com.core.glcore.cv.FaceRigDataInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.welnotec.BaseParams;
import com.welnotec.facerigv2.FaceRigV2;
import com.welnotec.facerigv2.FacerigV2Info;
import com.welnotec.facerigv2.FacerigV2Params;

/**
 * Fine face tracking through the FaceRigV2 wrapper, for the one face it follows.
 */
public class FacerigHelper {
    private static boolean useFacerig;
    private static FaceRigV2 faceRig;

    public static synchronized boolean isUseFacerig() {
        return useFacerig;
    }

    /**
     * The tracked face, or null when the rig found none in the frame.
     */
    public static synchronized FaceRigDataInfo process(MMFrameInfo frameInfo, MMParamsInfo paramsInfo) {
        if (faceRig == null) {
            faceRig = new FaceRigV2();
        }
        FacerigV2Params params = new FacerigV2Params();
        BaseParams base = paramsInfo.getParams();
        // Only the rotation, the restore angle and the mirroring flag are copied. With no base
        // params, the rig gets the defaults of a new FacerigV2Params.
        if (base != null) {
            params.rotate_degree_ = base.rotate_degree_;
            params.restore_degree_ = base.restore_degree_;
            params.fliped_show_ = base.fliped_show_;
        }
        FacerigV2Info info = new FacerigV2Info();
        // Only the first entry of facesinfo_ is wrapped; any further faces are dropped.
        if (!faceRig.ProcessFrame(frameInfo.getFrame(), params, info) || info.facesinfo_.length == 0) {
            return null;
        }
        return new FaceRigDataInfo(info.facesinfo_[0]);
    }
}
