/*
 * Wraps a native hand-gesture object by handle. The constructor creates it, LoadModel gives it
 * model bytes from a path or an array, and ProcessFrame passes a frame with HandGestureParams and
 * a HandGestureInfo to native code. ProcessFrame returns false until a load has succeeded. All
 * public methods lock the instance, and Release, also run by finalize, frees the handle and clears
 * inited.
 */
package com.welnotec.handgesture;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class HandGesture {
    private long mOBJPtr = 0;
    private boolean inited = false;
    private static native long nativeCreate();
    private static native void nativeRelease(long thizz); // non-zero valid
    private static native boolean nativeLoadModel(long thizz, byte[] buf);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, HandGestureParams params, HandGestureInfo info);

    public HandGesture(){
        Create();
    }

    public synchronized void Create(){
        // A repeated Create frees the previous handle and clears inited, so the model has to be
        // loaded again.
        Release();
        mOBJPtr = nativeCreate();
    }

    public synchronized void Release(){
        if(mOBJPtr!=0){
            nativeRelease(mOBJPtr);
            mOBJPtr=0;
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }


    public synchronized boolean LoadModel(String model_path) {
        // Loads at most once per handle; a failed load leaves inited false and the next call
        // retries.
        if(mOBJPtr!=0&&!inited){
            byte[] buf =ReadFile2Bytes.StringPath2Bytes(model_path);
            inited = nativeLoadModel(mOBJPtr,buf);
        }
        return inited;
    }

    public synchronized boolean LoadModel(byte[] resource){
        if(mOBJPtr!=0&&!inited){
            inited = nativeLoadModel(mOBJPtr,resource);
        }
        return inited;
    }


    public synchronized boolean ProcessFrame(MMFrame frame, HandGestureParams params, HandGestureInfo info){
        if(mOBJPtr!=0&&inited){
            return nativeProcessFrame(mOBJPtr, frame, params, info);
        }
        return false;
    }

    static {
        // Runs once at class initialisation; the object-detection library loads before the
        // hand-gesture library.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_objectdetect");
            System.loadLibrary("libmmcv_api_handgesture");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_objectdetect");
            System.loadLibrary("mmcv_api_handgesture");
        }
    }
}
