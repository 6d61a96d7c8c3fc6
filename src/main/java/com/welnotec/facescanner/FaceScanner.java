/*
 * Wraps a native face-scanning object held as a handle in mOBJPtr. The constructor creates it,
 * LoadModel feeds it model bytes, and ProcessFrame passes each frame with VideoParams and a
 * caller-supplied ScannerInfo to native code. Calls must go create, load, then process, because
 * ProcessFrame returns false until a load has succeeded. Every public method is synchronized on
 * the instance, so the handle and the inited flag change together.
 */
package com.welnotec.facescanner;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;
import com.welnotec.videoprocessor.VideoParams;

public class FaceScanner {
    /**
     * Native handle; zero means no native object exists, and each method checks it before any
     * native call.
     */
    private long mOBJPtr = 0;
    /**
     * True only after nativeLoadModel succeeded on the current handle; Release clears it.
     */
    private boolean inited = false;
    private static native long nativeCreate();
    private static native void nativeRelease(long thizz); // non-zero valid

    private static native boolean nativeLoadModel(long thizz, byte[] buf);
    private static native void nativeReset(long thizz);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams vp, ScannerInfo si);


    public FaceScanner(){
        Create();
    }

    public synchronized void Reset(){
        if(mOBJPtr!=0)
            nativeReset(mOBJPtr);
    }

    public synchronized void Create(){
        // Frees any earlier handle first so a second Create does not leave the old native object
        // allocated; this also clears inited, so the model must be loaded again.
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
        // Safe to repeat after an explicit Release, because Release zeroes mOBJPtr and then skips
        // the native call.
        Release();
    }


    public synchronized boolean LoadModel(String model_path) {
        // One load per handle: after a success later calls return true without reloading, and
        // after a failure inited stays false so the next call tries again.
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


    public synchronized boolean ProcessFrame(MMFrame frame, VideoParams vp, ScannerInfo si){
        // Returns false without any native call when there is no handle or no model has loaded.
        if(mOBJPtr!=0&&inited){
            return nativeProcessFrame(mOBJPtr, frame, vp, si);
        }
        return false;
    }

    static {
        // Runs once at class initialisation, before any native method can be called; on both
        // platforms the base libraries load before the face-scanner library.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");

            System.loadLibrary("libmmcv_api_imagequality");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_facescanner");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");

            System.loadLibrary("mmcv_api_faceattributes");
            System.loadLibrary("mmcv_api_beauty");
            System.loadLibrary("mmcv_api_facefeatures");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_videoprocessor");
            System.loadLibrary("mmcv_api_facescanner");
        }
    }
}
