/*
 * Wraps a native body-landmark detector behind a long handle, used in order: construct, then
 * LoadModel from a file path or bytes, then ProcessFrame, which fills info from frame and param.
 * inited turns true only when a model loads, and ProcessFrame returns false until then. Create and
 * Release clear inited, so loading another model needs Create first.
 */
package com.welnotec.bodylandmark;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class BodyLandmarkBlack {

    private long mOBJPtr = 0;
    private boolean inited = false;

    static {
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_bodylandmark_black");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("SNPE_G");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_bodylandmark_black");
        }
    }

    public BodyLandmarkBlack() {
        Create();
    }

    /**
     * inited is false afterwards, so a model must be loaded again after every Create.
     */
    public synchronized void Create() {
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

    /**
     * Once a model is loaded, later calls skip loading and return true; with a zero handle they
     * return false.
     */
    public synchronized boolean LoadModel(String modelPath) {
        // need to be no inited!!!
        if (0 != mOBJPtr && !inited) {
            byte[] byteArray = ReadFile2Bytes.StringPath2Bytes(modelPath);
            inited = nativeLoadModel(mOBJPtr, byteArray);
        }
        return inited;
    }

    public synchronized boolean LoadModel(byte[] byteArray) {
        // need to be no inited!!!
        if (0 != mOBJPtr && !inited) {
            inited = nativeLoadModel(mOBJPtr, byteArray);
        }
        return inited;
    }

    /**
     * nativeProcessFrame runs only with a live handle and a loaded model; otherwise the result is
     * false.
     */
    synchronized public boolean ProcessFrame(
            MMFrame frame, BodyLandmarkParams param, BodyLandmarkPostInfo info) {
        return (0 != mOBJPtr && inited)
                && nativeProcessFrame(mOBJPtr, frame, param, info);
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long objPtr);
    private static native boolean nativeLoadModel(long objPtr, byte[] byteArray);
    private static native boolean nativeProcessFrame(long objPtr, MMFrame frame, BodyLandmarkParams param, BodyLandmarkPostInfo info);
}
