/*
 * Wraps a native pet-face recogniser. All three models go in through one LoadModel call, after
 * which ProcessFrame reports on each frame through FaceRecog4PetInfo and getFeature returns the
 * native feature bytes. Every public method is synchronized, and Create replaces the native
 * object, dropping its models.
 */
package com.welnotec.facerecog4pet;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.videoprocessor.VideoParams;

/**
 * Owns one native pet-face recogniser through mOBJPtr, where zero means none. Its three models
 * load together; getFeature answers the feature of the last face recognised.
 */
public class FaceRecog4Pet {
    private long mOBJPtr = 0;
    private boolean inited = false;

    public FaceRecog4Pet() {
        Create();
    }

    public synchronized void Create() {
        // inited is reset along with the old object, so all three models must load again.
        Release();
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    public synchronized boolean LoadModel(byte[] detect_model, byte[] align_model, byte[] feature_model) {
        // One native call takes all three models; if it fails, none of them count as loaded and a
        // retry passes all three again.
        if (mOBJPtr != 0 && !inited) {
            inited = nativeLoadModel(mOBJPtr, detect_model, align_model, feature_model);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MMFrame frame, VideoParams params, FaceRecog4PetInfo info) {
        // Takes VideoParams, the same settings type that VideoProcessor uses.
        if (mOBJPtr != 0 && inited) {
            return nativeProcessFrame(mOBJPtr, frame, params, info);
        }
        return false;
    }

    public synchronized byte[] getFeature() {
        // Null before a model loads or after Release.
        if (mOBJPtr != 0 && inited) {
            return nativeGetFeature(mOBJPtr);
        }
        return null;
    }

    static {
        // Dependencies load first, and the recogniser's own library loads last.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_facerecog4pet");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_facerecog4pet");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
    private static native boolean nativeLoadModel(long thizz, byte[] detect_model, byte[] align_model, byte[] feature_model);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams params, FaceRecog4PetInfo info);
    private static native byte[] nativeGetFeature(long thizz);
}
