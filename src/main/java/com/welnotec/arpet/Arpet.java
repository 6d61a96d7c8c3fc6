/*
 * Manages one native processing object through its address: it loads the native libraries once per
 * class, creates the object, loads models into it, runs frames through it and releases it. Calls
 * must come in order: the constructor creates the object, LoadModel must succeed before
 * ProcessFrame does any work, and Release resets both the address and the loaded flag. The methods
 * that touch the address are synchronized, and finalize goes through Release, so only one thread
 * at a time uses an instance's native object.
 */
package com.welnotec.arpet;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class Arpet {
	static {

		// The set of native libraries depends on the platform, and they load in the listed order,
		// which matters where a later library depends on an earlier one.
		if (OsUtils.isWindows()) {
			System.loadLibrary("WelnoTecBase");
			System.loadLibrary("libmmcv_api_imagequality");
			System.loadLibrary("libmmcv_api_faceprocessor");
			System.loadLibrary("libmmcv_api_videoprocessor");
			System.loadLibrary("libmmcv_api_barenessdetect");
			System.loadLibrary("libmmcv_api_arpet");
		} else {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("mmcv");
			System.loadLibrary("mmcv_api_faceattributes");
			System.loadLibrary("mmcv_api_beauty");
			System.loadLibrary("mmcv_api_facefeatures");
			System.loadLibrary("mmcv_api_faceprocessor");
			System.loadLibrary("mmcv_api_videoprocessor");
			System.loadLibrary("mmcv_api_barenessdetect");
			System.loadLibrary("mmcv_api_arpet");
		}
	}

	// long addr of native object
	private long mOBJPtr;

	// model load flag
	private boolean inited;

	/** 构造 */
	public Arpet() {
		mOBJPtr = 0;
		inited = false;
		Create();
	}

	/** 创建实例 */
	public synchronized void Create() {
		// Releasing first frees any earlier native object, so calling Create again replaces it
		// instead of keeping two, and it also clears inited so models must be loaded again.
		Release();
		mOBJPtr = nativeCreate();
	}

	/**
	 * 析构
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

	/** 读取模型 */
	public synchronized boolean LoadModel(String sdcard_path,
	                                      String tracker_model_file,
	                                      String face_detector_model_file) {

		// With no native object this returns false, and an instance whose model has already loaded
		// returns true without loading again.
		if (mOBJPtr == 0 || inited)
			return inited; // 未创建或者已经成功读取Model

		byte bSdcard_path[] = ReadFile2Bytes.StringPath2Bytes(sdcard_path);

		byte bTracker_model_file[] = ReadFile2Bytes
				.StringPath2Bytes(tracker_model_file);

		byte bFace_detection_model_1[] = ReadFile2Bytes
				.StringPath2Bytes(face_detector_model_file);

		// The flag stores the native result, so a failed load leaves inited false and the load can
		// be retried.
		inited = nativeLoadModel(mOBJPtr, bSdcard_path,
				bTracker_model_file, bFace_detection_model_1);

		return inited;
	}

	public synchronized boolean LoadModel(byte[] sdcard_path,
	                                      byte[] tracker_model_file,
	                                      byte[] face_detector_model_file) {

		if (mOBJPtr == 0 || inited)
			return inited; // 未创建或者已经成功读取Model

		inited = nativeLoadModel(mOBJPtr, sdcard_path,
				tracker_model_file, face_detector_model_file);

		return inited;
	}

	/**
	 * ARPET 处理
	 *
	 * @param input
	 *            输入数据
	 * @param params
	 *            算法参数
	 * @param rt_info
	 *            附加信息
	 */
	public synchronized boolean ProcessFrame(MMFrame input,
	                                         ArpetParams params,
	                                         ArpetInfo rt_info) {

		boolean result = false;
		// Returns false without calling native code when the object is missing or no model has
		// loaded.
		if (mOBJPtr != 0 && inited) {
			result = nativeProcessFrame(mOBJPtr, input, params, rt_info);
		}

		return result;
	}

	// native 创建
	private static native long nativeCreate();

	private static native boolean nativeLoadModel(long objPtr,
	                                              byte[] sdcard_path,
	                                              byte[] tracker_model_file,
	                                              byte[] face_detector_model_file);

	// native 析构
	private static native void nativeRelease(long objPtr);

	// native 处理
	private static native boolean nativeProcessFrame(long objPtr,
	                                                 MMFrame input,
	                                                 ArpetParams params,
	                                                 ArpetInfo rt_info);

}
