/*
 * Wraps a native hair-segmentation object by handle. The constructor creates it, LoadModel
 * supplies model bytes from a file path or an array, and ProcessFrame passes a frame with
 * HairSegParams and a HairSegInfo to native code, returning false until a load succeeds. Reset
 * forwards to the native object and leaves inited unchanged. Release frees the handle and clears
 * inited; finalize calls it, and because it zeroes mOBJPtr a second call does nothing.
 */
package com.welnotec.hairseg;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class HairSeg {
    private long mOBJPtr = 0;
    private boolean inited = false;
    private static native long nativeCreate();
    private static native void nativeRelease(long thizz); // non-zero valid
    private static native void nativeReset(long thizz);
    private static native boolean nativeLoadModel(long thizz, byte[] buf);
    private static native boolean nativeProcessFrame(long thizz, MMFrame frame, HairSegParams hairSegParams, HairSegInfo hairSegInfo);

    public HairSeg(){
        Create();
    }

    /**
     * Private and called only from the constructor, where mOBJPtr is still zero, so the release
     * branch is not reached there.
     */
    private void Create(){
        if(mOBJPtr!=0){
            nativeRelease(mOBJPtr);
        }
        mOBJPtr = nativeCreate();
    }

    public synchronized boolean LoadModel(String model_path) {
        // One load per handle: success makes later calls return true without reloading, while
        // failure leaves inited false so a retry is possible.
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

    public synchronized void Release(){
        if(mOBJPtr!=0){
            nativeRelease(mOBJPtr);
            inited = false;
            mOBJPtr=0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    public synchronized boolean ProcessFrame(MMFrame frame, HairSegParams hairSegParams, HairSegInfo hairSegInfo){
        if(mOBJPtr!=0&&inited){
            return nativeProcessFrame(mOBJPtr, frame, hairSegParams, hairSegInfo);
        }
        return false;
    }

    public synchronized void Reset(){
        // Skipped when there is no handle; a loaded model still counts as loaded afterwards, since
        // inited is not touched.
        if(mOBJPtr!=0)
            nativeReset(mOBJPtr);
    }

    static {
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_hairseg");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_hairseg");
        }
    }
}
