/*
 * Holds a native face rig made in the constructor, with no model step, no Create and no finalizer,
 * so only an explicit Release frees it. A second Release does nothing because the pointer is then
 * zero.
 */
package com.welnotec.facerig;

import com.welnotec.OsUtils;

/**
 * Owns one native face rig through mOBJPtr, where zero means none.
 */
public class FaceRig {
    private long mOBJPtr = 0;

    public FaceRig() {
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;
        }
    }

    static {
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_facerig");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_facerig");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
}
