/*
 * Groups the callback interfaces through which recorder code reports events to its listeners:
 * processing progress, completion and errors, camera and encode or preview size changes, face and
 * feature detection, frame rendering, photo capture, recording start, stop and finish, and headset
 * or music status. The class holds no state and no methods of its own. Each nested interface is a
 * contract that a caller implements and hands over. Several callbacks receive the MomoRecorder
 * that raised them, so one listener can tell recorders apart.
 */
package com.talvetra.moment.config;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.core.glcore.cv.MMCVInfo;
import com.talvetra.moment.recorder.MomoRecorder;

/**
 * Holder of the recorder's and the processing listeners below.
 */
public class MRecorderActions {

	/**
	 * Carries the same progress and finish pair as OnProcessProgressListener, and adds an error
	 * callback that receives the Exception itself.
	 */
	public interface DataProcessListener {
		void onProcessProgress(float progress);

		void onProcessFinished();

		void onProcessError(final int err_type, final Exception e);
	}

	/**
	 * Reports errors as a type, a code and a message string, with no Exception object attached.
	 */
	public interface OnProcessErrorListener {
		void onErrorCallback(final int err_type, final int err_code, final String errMsg);
	}

	public interface OnProcessProgressListener {
		void onProcessProgress(float progress);

		void onProcessFinished();
	}

	public interface OnBarenessCheckListener {
		void onBarenessChecked();
	}

	public interface OnCameraSetListener {
		void OnCameraSet(final Camera camera);
	}

	public interface OnEncodeSizeChangeListener {
		void onEncodeSizeSet(final int width, final int height);
	}

	public interface OnErrorListener {
		void onError(final MomoRecorder recorder, final int err_type, final int err_code);
	}

	public interface OnFacedetectedListener {
		void onFaceDetected(final boolean detected);
	}

	/**
	 * Feature results arrive as a raw byte array, and the face status arrives separately as an
	 * int.
	 */
	public interface OnFeatureDetectedListener {
		void onFeatureDetected(byte[] features_result);

		void onFaceDetectedStatus(int status);
	}

	public interface OnFirstFrameRenderedListener {
		void onFirstFrameRendered();
	}

	public interface OnFpsChangeListener {
		void onFpsInfoChanged(final String infoString, final int fpsCount);
	}

	public interface OnMMCVModelUploadListener {
		void onMMCVModelUploadListener(final MMCVUploadModel model);

		void onMMCVCheckStatus(int status);

		void onDataRecycleCalled();
	}

	/**
	 * Hands over the captured Bitmap, whereas OnTakePhotoListener receives only a status and an
	 * Exception.
	 */
	public interface OnNewTakePhotoListener {
		void onTakePhotoComplete(Bitmap bitmap);
	}

	public interface OnPreparedListener {
		void onPrepared(final MomoRecorder recorder);
	}

	public interface OnRecordFinishedListener {
		void onRecordFinished();

		void onFinishingProgress(int progress);

		void onFinishError(String err);
	}

	public interface OnRecordStartListener {
		void onRecordStarted(final boolean success);
	}

	public interface OnRecordStoppedListener {
		void onRecordStopped();
	}

	/**
	 * This is the only listener here that returns a value: the implementer converts the raw byte
	 * array into an MMCVInfo and returns it to the caller.
	 */
	public interface OnRenderFrameListener {
		MMCVInfo onUpdateRenderFrameInfo(byte[] mMMCVInfoByte);
	}

	public interface OnSurroundMusicStatusListener {
		void OnSurroundMusicStatus(final MomoRecorder recorder, final int state, final int file_path);
	}

	public interface OnTakePhotoListener {
		void onTakePhotoComplete(final int status, final Exception e);
	}

	public interface OnVideoPreviewSizeSetListener {
		void onPreviewSizeSet(final int width, final int height);
	}

	public interface OnWiredHeadsetStatusListener {
		void OnWiredHeadsetStatus(final MomoRecorder recorder, final int state, final int has_mic);
	}
}
