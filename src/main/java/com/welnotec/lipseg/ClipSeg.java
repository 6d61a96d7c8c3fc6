/*
 * Wraps a native segmentation object by handle. The constructor creates it, LoadModel supplies
 * model bytes from a path or an array, and ProcessFrame passes a frame with ClipSegParmas and a
 * ClipSegInfo to native code, returning false until a load succeeds. All public methods lock the
 * instance; Release, also run by finalize, frees the handle and clears inited.
 */
package com.welnotec.lipseg;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class ClipSeg {
    private long mOBJPtr = 0;
    private boolean inited = false;
    private static native long nativeCreate();
    private static native void nativeRelease(long thizz); // non-zero valid
    private static native boolean nativeLoadModel(long thizz, byte[] buf);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, ClipSegParmas params, ClipSegInfo info);

    public ClipSeg(){
        Create();
    }

    public synchronized void Create(){
        // Frees any earlier handle first, which also clears inited, so a new handle always needs
        // its own model load.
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
        // Loads at most once per handle: after success later calls just return true, after failure
        // the next call retries.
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


    public synchronized boolean ProcessFrame(MMFrame frame, ClipSegParmas params, ClipSegInfo info){
        if(mOBJPtr!=0&&inited){
            return nativeProcessFrame(mOBJPtr, frame, params, info);
        }
        return false;
    }

    static {
        // Runs once at class initialisation; on Windows the clipseg library loads after
        // imagequality and faceprocessor, elsewhere the lipseg library loads after the base
        // libraries.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_imagequality");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_clipseg");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_lipseg");
        }
    }
}
