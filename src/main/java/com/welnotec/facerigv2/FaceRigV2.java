/*
 * Wraps a native face-rig engine that is reached through a long handle. The constructor creates
 * the engine, a LoadModel call must succeed before ProcessFrame reaches native code, and Release
 * frees the engine. The public methods are synchronized, so the handle and the loaded flag are
 * read and written under the instance lock. Native code writes its results into the FacerigV2Info
 * passed to ProcessFrame.
 */
package com.welnotec.facerigv2;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class FaceRigV2 {

    public FaceRigV2() {
        Create();
    }

    /**
     * Only the constructor calls this method, and the field initializer has already set the handle
     * to zero, so the release branch does not run here.
     */
    private void Create() {
        if (mOBJPtr != 0)
            nativeRelease(mOBJPtr);
        mOBJPtr = nativeCreate();
    }

    /**
     * Calling Release a second time finds the handle at zero and only stores zero again.
     */
    public synchronized void Release() {
        if (mOBJPtr != 0)
            nativeRelease(mOBJPtr);
        mOBJPtr = 0;
    }

    /**
     * Frees the native object if Release was never called; if it was, the call here does nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    public synchronized boolean LoadModel(String str_model_path) {
        // After a successful load, later calls return true without reading the file; a failed load
        // leaves inited false, so the load can be retried.
        if (0 != mOBJPtr && !inited) {
            byte[] bytes_model = ReadFile2Bytes.StringPath2Bytes(str_model_path);
            inited = nativeLoadModel(mOBJPtr, bytes_model);
        }
        return inited;
    }

    public synchronized boolean LoadModel(byte[] byte_model) {
        if (0 != mOBJPtr && !inited) {
            inited = nativeLoadModel(mOBJPtr, byte_model);
        }
        return inited;
    }

    public synchronized boolean ProcessFrame(MMFrame mmFrame, FacerigV2Params params, FacerigV2Info info) {
        // Returns false once Release has zeroed the handle, or while no model has loaded.
        if (0 == mOBJPtr || !inited)
            return false;
        return nativeProcessFrame(mOBJPtr, mmFrame, params, info);
    }

    private long mOBJPtr = 0;
    private boolean inited = false;

    static {
        // The native libraries load once, at class initialization, in the listed order, with a
        // different set on Windows.
        if (OsUtils.isWindows()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("libmmcv_api_faceprocessor");
            System.loadLibrary("libmmcv_api_facerigv2");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_facefeatures");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_facerigv2");
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long self);
    private static native boolean nativeLoadModel(long self, byte[] model);
    private static native boolean nativeProcessFrame(long self, MMFrame mmFrame, FacerigV2Params params, FacerigV2Info info);
}
