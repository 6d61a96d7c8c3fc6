/*
 * Works in three steps after construction: LoadModel once, then ExtractFeatures per face and
 * CompareFeatures per pair, then Release. Every public method is synchronized, so a Release on one
 * thread waits for an extraction or comparison on another. Create can swap in a fresh native
 * object.
 */
package com.welnotec.facefeatures;

import com.welnotec.OsUtils;

/**
 * Owns one native feature extractor through mOBJPtr. Features are extracted from the face data a
 * detector saved, and two feature vectors compare to a similarity score.
 */
public class FaceFeatures {
    private long mOBJPtr = 0;
    private boolean inited = false;

    public FaceFeatures() {
        Create();
    }

    public synchronized void Create() {
        // Freeing the old object also resets inited, so the new one needs LoadModel again.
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

    public synchronized boolean LoadModel(byte[] model) {
        // A loaded model is kept; only a failed load lets a later call try again.
        if (mOBJPtr != 0 && !inited) {
            inited = nativeLoadModel(mOBJPtr, model);
        }
        return inited;
    }

    /**
     * Null without a loaded model.
     */
    public synchronized float[] ExtractFeatures(byte[] face_data) {
        // Both checks matter: neither a zero pointer nor an unloaded model may reach the native
        // side.
        if (mOBJPtr != 0 && inited) {
            return nativeExtractFeatures(mOBJPtr, face_data);
        }
        return null;
    }

    /**
     * 0 without a loaded model.
     */
    public synchronized float CompareFeatures(float[] features1, float[] features2) {
        if (mOBJPtr != 0 && inited) {
            return nativeCompareFeatures(mOBJPtr, features1, features2);
        }
        return 0;
    }

    static {
        // Base libraries load before the feature library that holds these natives.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_facefeatures");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_facefeatures");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
    private static native boolean nativeLoadModel(long thizz, byte[] model);
    private static native float[] nativeExtractFeatures(long thizz, byte[] face_data);
    private static native float nativeCompareFeatures(long thizz, float[] features1, float[] features2);
}
