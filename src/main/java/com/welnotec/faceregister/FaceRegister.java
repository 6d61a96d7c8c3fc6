/*
 * Wraps a native face-registration engine that is reached through a long handle. The constructor
 * creates the engine, a LoadModel call must succeed before ProcessFrame reaches native code, and
 * Release frees the engine. Every public method is synchronized on the instance, so the handle and
 * the loaded flag change together under one lock. ProcessFrame passes the frame, the parameters
 * and the output object to native code, which fills the RegisterInfo.
 */
package com.welnotec.faceregister;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class FaceRegister {
	
	public FaceRegister(){
		Create();
	}

	/**
	 * Release runs first, so a second Create frees the old native object and clears inited, and
	 * the model must then be loaded again.
	 */
	public synchronized void Create(){
		Release();
		mOBJPtr = nativeCreate();
	}

	public synchronized void Release()
	{
		if(mOBJPtr != 0){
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

	public synchronized boolean LoadModel(String str_model_path){
		// After a successful load, later calls return true without reading the file again; a
		// failed load leaves inited false, so the load can be retried.
		if(0 != mOBJPtr && !inited){
			byte[] bytes_model = ReadFile2Bytes.StringPath2Bytes(str_model_path);
			inited = nativeLoadModel(mOBJPtr, bytes_model);
		}
		return inited;
	}

	public synchronized boolean LoadModel(byte[] byte_model){
		if(0 != mOBJPtr && !inited){
			inited = nativeLoadModel(mOBJPtr, byte_model);
		}
		return inited;
	}

	public synchronized boolean ProcessFrame(MMFrame mmFrame, RegisterParams params, RegisterInfo info) {
		if (0 == mOBJPtr || !inited)
			return false;
		return nativeProcessFrame(mOBJPtr, mmFrame, params, info);
	}

	public synchronized void Reset(){
		if(0 != mOBJPtr)
			nativeReset(mOBJPtr);
	}

	/**
	 * A zero handle means no native object exists, and every native call is guarded on it.
	 */
	private long mOBJPtr = 0;
	private boolean inited = false;

	static {
		// The native libraries load once, when the class is first initialized, in the order
		// listed; Windows and other platforms use different library sets.
		if (OsUtils.isWindows())
		{
			System.loadLibrary("WelnoTecBase");
			System.loadLibrary("libmmcv_api_imagequality");
			System.loadLibrary("libmmcv_api_faceprocessor");
			System.loadLibrary("libmmcv_api_faceregister");
		}
		else
		{
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("mmcv");
			System.loadLibrary("mmcv_api_beauty");
			System.loadLibrary("mmcv_api_faceattributes");
			System.loadLibrary("mmcv_api_facefeatures");
			System.loadLibrary("mmcv_api_faceprocessor");
			System.loadLibrary("mmcv_api_objecttracker");
			System.loadLibrary("mmcv_api_videoprocessor");
			System.loadLibrary("mmcv_api_faceregister");
		}
	}

	private static native long nativeCreate();
	private static native void nativeRelease(long self);
	private static native boolean nativeLoadModel(long self, byte[] model);
	private static native void nativeReset(long self);
	private static native boolean nativeProcessFrame(long self, MMFrame mmFrame, RegisterParams params, RegisterInfo info);
}
