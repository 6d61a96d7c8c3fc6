/*
 * Wraps a native image-mask object by handle. The constructor creates it, and no model load step
 * exists, so a non-zero handle alone allows ProcessFrame to pass ImgMaskParams and ImgMaskInfo to
 * nativeGetImgMask. Release, also run by finalize, frees the handle and clears the ready flag.
 */
package com.welnotec.faceswap;

import android.util.Log;

import com.welnotec.OsUtils;

public class GetImgMask {
    private long mOBJPtr = 0;
    private boolean inited = false;
    private static native long nativeCreate();
    private static native void nativeRelease(long thizz); // non-zero valid
    private static native boolean nativeGetImgMask(long thizz, ImgMaskParams imgMaskParams, ImgMaskInfo imgMaskInfo);
    public GetImgMask(){
        Create();
    }

    public synchronized void Create(){
        Release();
        mOBJPtr = nativeCreate();
        // If nativeCreate returns 0, inited stays false and ProcessFrame keeps returning false.
        if(mOBJPtr!=0){
            inited = true;
        }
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


public synchronized boolean ProcessFrame(ImgMaskParams imgMaskParams, ImgMaskInfo imgMaskInfo){
        if(mOBJPtr!=0&&inited){
            return nativeGetImgMask(mOBJPtr, imgMaskParams, imgMaskInfo);
        }else {
            Log.d("GetImgMask", "mOBJPtr != 0 && inited == true");
            return false;
        }

    }
        static {
        // Runs once at class initialisation; the base libraries load before the faceswap library.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_faceswap");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_faceswap");
        }
    }
}
