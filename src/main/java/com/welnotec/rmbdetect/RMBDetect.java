/*
 * Wraps a native detector object behind synchronized methods, so one instance can be shared across
 * threads. The static block loads the native libraries, the constructor creates a native handle,
 * LoadModel must then succeed before ProcessFrame does any work, and Release frees the handle and
 * clears the loaded state.
 */
package com.welnotec.rmbdetect;

import com.welnotec.BaseParams;
import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class RMBDetect {

    /**
     * Native handle, where 0 means there is no native object; every call that uses it checks it
     * first.
     */
    private long mOBJPtr = 0;
    /**
     * True only after a model loads successfully on the current handle; Release resets it, so a
     * new handle must load its model again.
     */
    private boolean inited = false;

    static {
        // Library names differ by platform, and the dependencies load before the detector library.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_rmbdetect");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_rmbdetect");
        }
    }

    public RMBDetect() {
        Create();
    }

    public synchronized void Create() {
        Release();   //先尝试释放资源
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release(){
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;
            inited = false;
        }
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
            // Frees the native object at garbage collection if Release was never called.
            Release();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public synchronized boolean LoadModel(String modelPath) {
        // After one successful load, later calls skip loading and return true; a failed load
        // leaves inited false, so the caller can retry.
        if (mOBJPtr != 0 && !inited) {
            byte[] modelBytes = ReadFile2Bytes.StringPath2Bytes(modelPath);
            inited = nativeLoadModel(mOBJPtr, modelBytes);
        }
        return inited;
    }

    public synchronized boolean LoadModel(byte[] content) {
        if (mOBJPtr != 0 && !inited) {
            inited = nativeLoadModel(mOBJPtr, content);
        }
        return inited;
    }



    public synchronized boolean ProcessFrame(MMFrame curFrame, BaseParams objBaseParams, RMBDetectInfo objRMBDetectInfo) {
        boolean result = false;
        // Returns false without calling native code when there is no handle or no loaded model.
        if(mOBJPtr != 0 && inited) {
            result = nativeProcessFrame(mOBJPtr, curFrame, objBaseParams, objRMBDetectInfo);
        }
        return result;
    }


    private static native long nativeCreate();

    private static native void nativeRelease(long mOBJPtr);

    private static native boolean nativeLoadModel(long mOBJPtr, byte []content);
    private static native boolean nativeProcessFrame(long mOBJPtr, MMFrame curFrame, BaseParams objBaseParams, RMBDetectInfo objRMBDetectInfo);

    // Rethrows any throwable unchecked, so finalize() needs no throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
