/*
 * Carries one face from a face rig; MMCVInfo.setSingleFaceRigInfo puts it in place of the detected
 * faces.
 */
package com.core.glcore.cv;

import com.welnotec.SingleFaceInfo;

/**
 * The single face a face rig tracked in one frame.
 */
public class FaceRigDataInfo {
    public SingleFaceInfo faceInfo;

    public FaceRigDataInfo(SingleFaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }
}
