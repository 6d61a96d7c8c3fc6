/*
 * Wraps a native face-rotation object held as a long handle. The constructor creates it,
 * rotateface fills the second frame from the first using the estimation params, and
 * restorerotatedface fills the result info from both param objects. Each call returns false
 * without native work once the handle is zero, and finalize releases it too.
 */
package com.welnotec.beauty;

import android.util.Log;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;

public class RotateFace {

    /**
     * Handle to the native object; zero means none exists.
     */
    private long mOBJPtr = 0;
    private boolean inited = false;

    static {
        // The library names differ between Windows and other platforms, and they load in the order
        // listed when the class is first used.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_rotaeface");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_rotaeface");
        }
    }

    public RotateFace() {
        Create();
    }

    /**
     * Freeing any existing handle first means a second Create replaces the object instead of
     * leaking it; inited stays false if native creation returns zero.
     */
    public synchronized void Create() {
        Release();
        mOBJPtr = nativeCreate();
        if (mOBJPtr != 0) {
            inited = true;
        }
    }

    /**
     * After the first release the handle is zero, so later calls, including the one from finalize,
     * do nothing.
     */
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

    public boolean rotateface(MMFrame frame, EstFaceParams params, MMFrame mmFrame) {
        boolean ret = true;
        if (mOBJPtr == 0 || !inited) {
            ret = false;
            Log.d("RotateFace", "mOBJPtr != 0 && inited == true");
        } else {
            ret = nativeRotateFace(mOBJPtr, frame, params, mmFrame);
        }
        return ret;
    }

    public boolean restorerotatedface(EstFaceParams estFaceParams, ResFaceParams resFaceParams, ResFaceInfo resFaceInfo) {
        boolean ret = true;
        if (mOBJPtr == 0 || !inited) {
            ret = false;
            Log.d("RotateFace", "mOBJPtr != 0 && inited == true");
        } else {
            ret = nativeRestoreRotatedFace(mOBJPtr, estFaceParams, resFaceParams, resFaceInfo);
        }
        return ret;
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long objPtr);
    private static native boolean nativeRotateFace(long objPtr, MMFrame frame, EstFaceParams params, MMFrame mmframe);
    private static native boolean nativeRestoreRotatedFace(long objPtr, EstFaceParams estFaceParams, ResFaceParams resFaceParams, ResFaceInfo resFaceInfo);
}
