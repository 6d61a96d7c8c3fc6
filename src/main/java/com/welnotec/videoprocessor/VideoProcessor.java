/*
 * Wraps the native face processor that fills a VideoInfo with the faces found in each MMFrame. Its
 * detection and alignment models load together from two file paths, once per native object. All
 * public methods are synchronized, so Release cannot free the object during ProcessFrame. Create
 * swaps in a fresh object without models.
 */
package com.welnotec.videoprocessor;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

/**
 * Owns one native face processor through mOBJPtr, where zero means none. ProcessFrame does
 * nothing until both models have loaded.
 */
public class VideoProcessor {
    private long mOBJPtr = 0;
    private boolean inited = false;

    public VideoProcessor() {
        Create();
    }

    public synchronized void Create() {
        // The old object goes first, taking inited with it.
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

    public synchronized boolean LoadModel(String detect_model_path, String align_model_path) {
        if (mOBJPtr != 0 && !inited) {
            // Both files are read before the native call; a bad path passes null for that model.
            byte[] detect = ReadFile2Bytes.StringPath2Bytes(detect_model_path);
            byte[] align = ReadFile2Bytes.StringPath2Bytes(align_model_path);
            // The two models count as one: inited is true only when the native side accepts the
            // pair.
            inited = nativeLoadModel(mOBJPtr, detect, align);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MMFrame frame, VideoParams params, VideoInfo info) {
        if (mOBJPtr != 0 && inited) {
            return nativeProcessFrame(mOBJPtr, frame, params, info);
        }
        return false;
    }

    static {
        // Android loads five native modules in dependency order before this wrapper's own library;
        // Windows loads the face processor library first.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_videoprocessor");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_faceattributes");
            System.loadLibrary("mmcv_api_beauty");
            System.loadLibrary("mmcv_api_facefeatures");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_objecttracker");
            System.loadLibrary("mmcv_api_videoprocessor");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
    private static native boolean nativeLoadModel(long thizz, byte[] detect_model, byte[] align_model);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams params, VideoInfo info);
}
