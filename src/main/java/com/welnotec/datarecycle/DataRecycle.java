/*
 * Wraps a native processor that takes an MMFrame with plain BaseParams and fills a
 * DataRecycleInfo. The cycle is create, LoadModel, ProcessFrame, Release. All public methods are
 * synchronized, so freeing and processing never overlap.
 */
package com.welnotec.datarecycle;

import com.welnotec.BaseParams;
import com.welnotec.MMFrame;
import com.welnotec.OsUtils;

/**
 * Owns one native object through mOBJPtr, where zero means none. ProcessFrame returns false until
 * LoadModel succeeds on that object.
 */
public class DataRecycle {
    private long mOBJPtr = 0;
    private boolean inited = false;

    public DataRecycle() {
        Create();
    }

    public synchronized void Create() {
        // Any earlier object is freed first and inited is reset, so a new object starts without a
        // model.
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
        // A last chance to free the native object when Release was skipped.
        Release();
    }

    public synchronized boolean LoadModel(byte[] resource) {
        // Loads once: after a success later calls just return true, and after a failure each call
        // tries again.
        if (mOBJPtr != 0 && !inited) {
            inited = nativeLoadModel(mOBJPtr, resource);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MMFrame frame, BaseParams params, DataRecycleInfo info) {
        if (mOBJPtr != 0 && inited) {
            return nativeProcessFrame(mOBJPtr, frame, params, info);
        }
        return false;
    }

    static {
        // Libraries load in dependency order, with this module's own library last.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_datarecycle");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_datarecycle");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long thizz);
    private static native boolean nativeLoadModel(long thizz, byte[] buf);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, BaseParams params, DataRecycleInfo info);
}
