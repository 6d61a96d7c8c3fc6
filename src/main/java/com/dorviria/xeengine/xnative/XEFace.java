/*
 * Turns a list of Java face-tracking results into native face records and hands them to the
 * engine. For each face, setFaceInfo builds a record by chaining native setters: nativeSetType
 * creates it, and each later setter takes the returned pointer and returns the one to use next.
 * Optional fields are added only when present, and most only when long enough. A mouth open or
 * closed state is worked out in Java from the 68-point landmarks and sent as the expression. The
 * finished pointer array, or null when faces disappear, goes to nativeSetFaces inside a task
 * queued on the engine, so the native update happens later.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.bean.XEFaceInfo;

import java.util.List;

/**
 * 人脸相关接口
 */

public class XEFace {

    private static native long nativEexpression(long acFaceInfoPtr, int expression);
    private static native long nativeRotationVector(long acFaceInfoPtr, float rvX, float rvY, float rvZ);
    private static native long nativeSetEuler(long acFaceInfoPtr, float pitch, float yaw, float roll);
    private static native long nativeSetTrackId(long acFaceInfoPtr, int trackId);
    private static native long nativeSetType(int type);
    private static native long nativeBounds(long acFaceInfoPtr, float x, float y, float width, float height);
    private static native long nativeLandMarks(long acFaceInfoPtr, float[] landmarks);
    private static native long nativeProjectionMatrix(long acFaceInfoPtr, float[] projectionMatrix);
    private static native long nativeModelViewMatrix(long acFaceInfoPtr, float[] modelViewMatrix);
    private static native long nativeCameraMatrix(long acFaceInfoPtr, float[] cameraMatrix);
    private static native long nativeTranslationVector(long acFaceInfoPtr, float translationVectorX, float translationVectorY, float translationVectorZ);
    private static native long nativeRotationMatrix(long acFaceInfoPtr, float[] rotationMatrix);
    private static native long nativeFacerigStates(long acFaceInfoPtr, float[] deformation);

    /**
     * One static state is shared by all faces and calls, so each face's result starts from the
     * state left by the previous face.
     */
    private static int mouthOpenState = XEFace.STATE_CLOSE;
    private static final int STATE_OPEN = 1;
    private static final int STATE_CLOSE = 2;
    private static final int POINTS_LENGTH = 68;
    private static int INDEX_FACE_LEFT = 0;
    private static int INDEX_FACE_RIGHT = 16;
    private static int INDEX_MOUTH_UP = 62;
    private static int INDEX_MOUTH_DOWN = 66;
    // landmarks前68个为x坐标，后68个为y坐标
    private static int updateMouthState(float[] landmarks) {
        // A null array returns the current state and leaves it unchanged.
        if (landmarks == null) {
            return mouthOpenState;
        }

        float faceLeftX = landmarks[INDEX_FACE_LEFT];
        // Each y coordinate sits 68 slots after its x coordinate, so point 16's y is
        // landmarks[84].
        float faceLeftY = landmarks[INDEX_FACE_LEFT + POINTS_LENGTH];
        float faceRightX = landmarks[INDEX_FACE_RIGHT];
        float faceRightY = landmarks[INDEX_FACE_RIGHT + POINTS_LENGTH];

        float mouthDownX = landmarks[INDEX_MOUTH_DOWN];
        float mouthDownY = landmarks[INDEX_MOUTH_DOWN + POINTS_LENGTH];
        float mouthUpX = landmarks[INDEX_MOUTH_UP];
        float mouthUpY = landmarks[INDEX_MOUTH_UP + POINTS_LENGTH];

        // Face width is the distance between points 0 and 16. Mouth opening is the distance
        // between points 62 and 66.
        float faceWidth = (float)Math.hypot(faceLeftX - faceRightX, faceLeftY - faceRightY);
        float mouthHeight = (float)Math.hypot(mouthDownX - mouthUpX, mouthDownY - mouthUpY);

        // Two thresholds give hysteresis. With a face width of 140, the mouth opens above 14 and
        // closes only below 10, so a height of 12 keeps whichever state is current.
        if (mouthOpenState == STATE_OPEN) {
            if (mouthHeight < faceWidth / 14.0) {
                mouthOpenState = STATE_CLOSE;
            }
        } else {
            if (mouthHeight > faceWidth / 10) {
                mouthOpenState = STATE_OPEN;
            } else {
                mouthOpenState = STATE_CLOSE;
            }
        }

        return mouthOpenState;
    }

    static native void nativeSetFaces(long[] faces);
    /**
     * Set once a null update has been queued for an empty list, so repeated empty lists queue only
     * one clearing task until faces return.
     */
    public static boolean hasFaceLost = false;

    public static void setFaceInfo(List<XEFaceInfo> faceInfos) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }

        if (faceInfos == null || faceInfos.isEmpty()) {
            if (hasFaceLost == false) {
                hasFaceLost = true;
                XE3DEngine.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeSetFaces(null);
                    }
                });
            }
            return;

        }

        int size = faceInfos.size();
        final long[] facePtrs = new long[size];
        for (int i = 0; i < size; i++) {
            XEFaceInfo faceInfo = faceInfos.get(i);
            // Each setter returns the pointer for the next step, and the value after the last
            // setter is what is stored in facePtrs.
            long ptr = nativeSetType(faceInfo.meType);
            ptr = nativeSetTrackId(ptr, faceInfo.trackId);
            ptr = nativeSetEuler(ptr, faceInfo.pitch, faceInfo.yaw, faceInfo.roll);
            if (faceInfo.faceBounds != null && faceInfo.faceBounds.length >= 4) {
                ptr = nativeBounds(ptr, faceInfo.faceBounds[0], faceInfo.faceBounds[1], faceInfo.faceBounds[2], faceInfo.faceBounds[3]);
            }
            // Only landmarks96 is sent to native code; landmarks68 is used below only to work out
            // the mouth state.
            if (faceInfo.landmarks96 != null && faceInfo.landmarks96.length > 0) {
                ptr = nativeLandMarks(ptr, faceInfo.landmarks96);
            }
            // The computed state is also written back into the caller's XEFaceInfo.
            faceInfo.expression = updateMouthState(faceInfo.landmarks68);
            ptr = nativEexpression(ptr, faceInfo.expression);
            if(faceInfo.cameraMatrix != null && faceInfo.cameraMatrix.length >= 9){
                ptr = nativeCameraMatrix(ptr, faceInfo.cameraMatrix);
            }
            if(faceInfo.rotationMatrix != null && faceInfo.rotationMatrix.length >= 9){
                ptr = nativeRotationMatrix(ptr, faceInfo.rotationMatrix);
            }
            if(faceInfo.rotationVector != null){
                // Only null is checked here, and the first three values are read directly.
                ptr = nativeRotationVector(ptr, faceInfo.rotationVector[0],faceInfo.rotationVector[1],faceInfo.rotationVector[2]);
            }
            if(faceInfo.translationVector != null){
                ptr = nativeTranslationVector(ptr, faceInfo.translationVector[0],faceInfo.translationVector[1],faceInfo.translationVector[2]);
            }
            if(faceInfo.projectionMatrix != null && faceInfo.projectionMatrix.length >= 16){
                ptr = nativeProjectionMatrix(ptr, faceInfo.projectionMatrix);
            }
            if(faceInfo.modelViewMatrix != null && faceInfo.modelViewMatrix.length >= 16){
                ptr = nativeModelViewMatrix(ptr, faceInfo.modelViewMatrix);
            }
            // Facerig states are sent only when there are at least 36 values.
            if(faceInfo.facerigStates != null && faceInfo.facerigStates.length >= 36){
                ptr = nativeFacerigStates(ptr, faceInfo.facerigStates);
            }
            facePtrs[i] = ptr;
        }
        // Cleared before queueing, so the next empty list will again queue a null update.
        hasFaceLost = false;
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                // The task captures facePtrs, and the native call happens when the engine runs the
                // queued event, not during setFaceInfo.
                nativeSetFaces(facePtrs);
            }
        });
    }
}
