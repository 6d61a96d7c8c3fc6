/*
 * Wraps a native beauty object that reads BeautyWarpParams and fills BeautyWarpInfo. It needs no
 * model, so it is usable as soon as nativeCreate returns non-zero. Every method locks the
 * instance, so Release waits for a running call.
 */
package com.welnotec.beauty;

import com.welnotec.OsUtils;

/**
 * Owns one native beauty object through mOBJPtr, where zero means none. It needs no model.
 */
public class BeautyProcessor {
    private long mOBJPtr = 0;

    public BeautyProcessor() {
        Create();
    }

    public synchronized void Create() {
        // Frees the earlier object, if any, before making the new one.
        Release();
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    public synchronized boolean GetWarpKeyPoints(BeautyWarpParams params, BeautyWarpInfo info) {
        // Returns false after Release or a failed nativeCreate, and info is then left untouched.
        if (mOBJPtr == 0) {
            return false;
        }
        return nativeGetWarpKeyPoints(mOBJPtr, params, info);
    }

    static {
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_beauty");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_beauty");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
    private static native boolean nativeGetWarpKeyPoints(long thizz, BeautyWarpParams params, BeautyWarpInfo info);
}
