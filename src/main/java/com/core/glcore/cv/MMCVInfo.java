/*
 * Carries one frame's CV results to the beauty and face filters. The faces live in videoInfo's
 * facesinfo_ array. faceAttributes is a view over that array, rebuilt by adjustMMCVInfo; every
 * setter here that changes the faces calls it, and it must be called again after facesinfo_ is
 * written directly. Reads by index go through that list.
 */
package com.core.glcore.cv;

import com.welnotec.SingleFaceInfo;
import com.welnotec.beauty.BodyWarpInfo;
import com.welnotec.videoprocessor.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The CV result that goes with one camera frame: the frame, its rotation, the faces found (in
 * videoInfo) and the warp data the beauty filters draw from.
 */
public class MMCVInfo {
    /**
     * Public and assignable directly, which is why adjustMMCVInfo checks it for null.
     */
    public VideoInfo videoInfo = new VideoInfo();
    public int width;
    public int height;
    public int restoreDegree;
    public int cameraDegree;
    private byte[] frameData;
    private boolean frontCamera;
    private int warpType;
    private float[] srcWarpPoints;
    private float[] dstWarpPoints;
    private BodyWarpInfo bodyWarpInfo;
    private final List<FaceAttributeInfo> faceAttributes = new ArrayList<>();

    public void setVideoInfo(VideoInfo videoInfo) {
        // A null argument is replaced by a new VideoInfo, so this setter never leaves videoInfo
        // null.
        this.videoInfo = videoInfo != null ? videoInfo : new VideoInfo();
        adjustMMCVInfo();
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Rebuilds the face list from videoInfo after a processor has filled it.
     */
    public void adjustMMCVInfo() {
        // Null entries are skipped and the indices close up: facesinfo_ of a, null, b gives two
        // faces with b at index 1, and getMaxFaceCnt returns 2.
        faceAttributes.clear();
        SingleFaceInfo[] faces = videoInfo == null ? null : videoInfo.facesinfo_;
        if (faces != null) {
            for (SingleFaceInfo face : faces) {
                if (face != null) {
                    faceAttributes.add(new FaceAttributeInfo(face));
                }
            }
        }
    }

    /**
     * Stores the warp type before rebuilding the face list.
     */
    public void adjustMMCVInfo(int warpType) {
        this.warpType = warpType;
        adjustMMCVInfo();
    }

    public int getMaxFaceCnt() {
        return faceAttributes.size();
    }

    /**
     * Null for an index with no face.
     */
    public FaceAttributeInfo getFaceAttributeInfo(int index) {
        // An index that is negative or past the count gives null rather than throwing.
        return index >= 0 && index < faceAttributes.size() ? faceAttributes.get(index) : null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCameraDegree(int cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setRestoreDegree(int restoreDegree) {
        this.restoreDegree = restoreDegree;
    }

    public void setFrameData(byte[] frameData) {
        this.frameData = frameData;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * A rig result replaces the detector's faces with the one face the rig tracked.
     */
    public void setSingleFaceRigInfo(FaceRigDataInfo info) {
        // Writes into the current videoInfo object, so anyone else holding that VideoInfo sees the
        // rig's face too; a null info or face changes nothing.
        if (info != null && info.faceInfo != null) {
            videoInfo.facesinfo_ = new SingleFaceInfo[]{info.faceInfo};
            adjustMMCVInfo();
        }
    }

    public float[] getSrcWarpPoints() {
        return srcWarpPoints;
    }

    public void setSrcWarpPoints(float[] srcWarpPoints) {
        this.srcWarpPoints = srcWarpPoints;
    }

    public float[] getDstWarpPoints() {
        return dstWarpPoints;
    }

    public void setDstWarpPoints(float[] dstWarpPoints) {
        this.dstWarpPoints = dstWarpPoints;
    }

    public void setBodyWarpInfo(BodyWarpInfo bodyWarpInfo) {
        this.bodyWarpInfo = bodyWarpInfo;
    }
}
