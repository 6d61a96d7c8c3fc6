/*
 * Wraps one VideoClient behind a recorder facade. Most setters store their value in a field and,
 * if a client already exists, pass it on at once. prepare creates the client (VideoClientForKitkat
 * below KitKat, VideoClient otherwise) and replays the stored values onto it. prepare is expected
 * first, because startPreview(Object) and the no-argument startPreview call the client without a
 * null check. release clears four listeners, releases and drops the client, and nulls the handler,
 * so a new prepare is needed afterwards. Most lifecycle calls lock on syncOp. When the client
 * reports a new visual size, the recorder posts a setFixedSize for the held SurfaceHolder to the
 * main looper.
 */
package com.talvetra.moment.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.cv.ObjectDetector;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.Log4Cam;
import com.core.glcore.util.SegmentHelper;
import com.talvetra.moment.VideoClient;
import com.talvetra.moment.VideoClientForKitkat;
import com.talvetra.moment.config.*;
import com.talvetra.moment.model.VideoFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

@SuppressWarnings("unused")
public class MomoRecorder implements com.talvetra.moment.VideoClient$VisualSizeChangeListener {
	private final String TAG = "MomoRecorder";

	/**
	 * Created by prepare through initVideoClient and set to null by release. Most forwarding
	 * methods check it for null, but startPreview(Object) and startPreview() do not.
	 */
	VideoClient mVideoClient;
	/**
	 * Created once in the constructor and kept across release, so a later prepare reuses the same
	 * object. The client is built from it, and initCoreParams, setVisualSize, startRecording and
	 * the parameter-changed callback rewrite its fields in place.
	 */
	MRCoreParameters mrCoreParameters;
	/**
	 * Held weakly so the recorder does not keep the holder alive. startPreview(SurfaceHolder) and
	 * setPreviewDisplay set it, and release clears it.
	 */
	WeakReference<SurfaceHolder> mHolder;
	/**
	 * Held weakly so the recorder does not keep the context alive.
	 */
	WeakReference<Context> mContext;
	/**
	 * The listener fields keep the latest registration so prepare can hand them to a newly created
	 * client. Their setters also forward them at once when a client exists.
	 */
	private MRecorderActions.OnRecordStartListener mOnRecordingStartedListener = null;
	private MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener = null;
	private MRecorderActions.OnErrorListener mOnErrorListener = null;
	private ICamera.onCameraSetListener cameraSetListener;
	private MRecorderActions.OnFacedetectedListener facedetectedListener = null;
	private MRecorderActions.OnTakePhotoListener takePhotoListener = null;
	private MRecorderActions.OnMMCVModelUploadListener mmcvModelUploadListener = null;
	private MRecorderActions.OnRenderFrameListener mOnRenderFrameListener = null;
	private MRecorderActions.OnBarenessCheckListener barenessCheckListener = null;
	private MRecorderActions.OnMMCVModelUploadListener barenessUploadListener = null;
	private MRecorderActions.OnFirstFrameRenderedListener firstFrameRenderidListener = null;
	private MRecorderActions.OnFeatureDetectedListener featureDetectedListener;

	/**
	 * Effect settings are cached for the same reason. warpType starts at 1, and setFaceWarp(false)
	 * sets it to 0.
	 */
	private boolean doFaceDetect = false;
	private boolean drawPointerDebug = false;
	private int faceBeautfiul = 0;
	private float eyeScale;
	private float faceThinScale = 0;
	private int warpType = 1;
	private boolean expressionSwitch = false;
	boolean needFeatureData;

	/**
	 * Written by updateSurfaceSize and read inside the posted Runnable, so each Runnable applies
	 * the latest size when it runs. If 720x1280 and then 1080x1920 are reported before the first
	 * Runnable runs, both Runnables set 1080x1920.
	 */
	int surfaceWidth = 0, surfaceHeight = 0;
	/**
	 * Null means no mode was ever set, so prepare skips setFlashMode.
	 */
	String flashMode = null;

	private MRConfig mrConfig;

	/**
	 * Lock for prepare, the preview and recording calls, camera switching, release and some
	 * setters. Several setters run without it.
	 */
	final Object syncOp = new Object();

	ICamera.ICameraDataCallback cameraDataCallback;
	private MultiRecorder.cameraPreviewInfo cameraPreviewInfo = null;
	/**
	 * Optional model settings. prepare forwards the paths only when they are non-null and
	 * eyeDetectSwitch only when it is true.
	 */
	String barenessImagePath;
	String barenessModelPath;
	List<String> faceDetectModePath;
	boolean eyeDetectSwitch;
	private MRecorderActions.OnEncodeSizeChangeListener encodeSizeChangeListener;

    /**
     * Bound to the main looper so surface resizing runs on the UI thread. release sets it to null,
     * and the next prepare makes it again.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Only the parameters object is created here; no client exists until prepare.
	 */
	public MomoRecorder() {
		mrCoreParameters = new MRCoreParameters();
	}

    public void setCameraDataCallback(ICamera.ICameraDataCallback cameraDataCallback) {
        // Kept so prepare can apply it again to a client created later.
        this.cameraDataCallback = cameraDataCallback;
        if (mVideoClient != null) {
            mVideoClient.setCameraDataCallback(this.cameraDataCallback);
        }
    }

	public void setDrawPointerDebug(boolean drawPointerDebug){
		this.drawPointerDebug = drawPointerDebug;
		if(mVideoClient != null){
			mVideoClient.setDrawPointerDebug(drawPointerDebug);
		}
	}

	/**
	 * The interval is not cached, so a value set before prepare is dropped.
	 */
	public void setAdjustBrightnessInterval(int interval) {
		if (mVideoClient != null) {
			mVideoClient.setAdjustBrightnessInterval(interval);
		}
	}

	public void initVideoClient(MRCoreParameters coreParameters) {
		// A client is created only when none exists, so a second prepare without release reuses
		// the existing client.
		if (mVideoClient == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				mVideoClient = new VideoClientForKitkat(coreParameters);
			else
				mVideoClient = new VideoClient(coreParameters);
		}
	}

	public boolean prepare(Context context, int videoSourceType, MRConfig mrConfig) {
		synchronized (syncOp) {
			// release nulls the handler, so a prepare after release makes a new one.
			if (handler == null)
				handler = new Handler(Looper.getMainLooper());
			mContext = new WeakReference<Context>(context);
			this.mrConfig = mrConfig;
			// The config is copied into mrCoreParameters before the client is constructed from
			// that object.
			initCoreParams(mrConfig);
			initVideoClient(mrCoreParameters);
			// Size changes reported by the client reach onVisualSizeChanged and then
			// updateSurfaceSize.
			mVideoClient.setVisualSizeChangeListener(this);
			mVideoClient.setOnRecordingStartedListener(mOnRecordingStartedListener);
			mVideoClient.setOnRecordingStopedListener(mOnRecordingStoppedListener);
			mVideoClient.setOnCameraSetListener(cameraSetListener);
			mVideoClient.setOnerrorListener(mOnErrorListener);
			mVideoClient.setDoFaceDetected(doFaceDetect);
			mVideoClient.setFaceBeautiful(faceBeautfiul);
			mVideoClient.setFaceEyeScale(eyeScale);
			mVideoClient.setFaceThinScale(faceThinScale);
			mVideoClient.setWarpFaceType(warpType);
			mVideoClient.setDrawPointerDebug(drawPointerDebug);
			mVideoClient.setCheckParameterListener(new com.talvetra.moment.VideoClient$OnParameterChangedListener() {
				@Override
				public void onParameterChanged() {
					// mrConfig here is the parameter of this prepare call, not the field. The
					// callback reads rotation from the config passed to this call each time the
					// client reports a change.
					mrCoreParameters.videoRotation = mrConfig
							.getVideoRotation();
				}
			});

			mVideoClient.setOnFaceDetectedListener(facedetectedListener);
			mVideoClient.setTakePhotoListener(takePhotoListener);
			mVideoClient.setMmcvModelUploadListener(mmcvModelUploadListener);
			mVideoClient.setOnRenderFrameListener(mOnRenderFrameListener);

			mVideoClient.setOnBarenessCheckListener(barenessCheckListener);
			mVideoClient.setBarenessUploadListener(barenessUploadListener);
			mVideoClient.setOnFirstFrameRenderedListener(firstFrameRenderidListener);
			if (flashMode != null)
				mVideoClient.setFlashMode(flashMode);

			mVideoClient.setNeedFeatureData(needFeatureData);
			mVideoClient.setOnFeatureDetectedListener(featureDetectedListener);
			mVideoClient.setFaceExpressionDetectSwitch(expressionSwitch);
			mVideoClient.setPreviewInfoListener(cameraPreviewInfo);
			mVideoClient.setOnEncodeSizeChangeListener(encodeSizeChangeListener);

			// Only non-null paths are forwarded, so paths never set leave the client as it is.
			if (barenessModelPath != null) {
				mVideoClient.setBarenessDetectModel(barenessModelPath);
			}
			if (barenessImagePath != null) {
				mVideoClient.setBarenessImagePath(barenessImagePath);
			}
			if (faceDetectModePath != null) {
				mVideoClient.setFaceDetectModelPath(faceDetectModePath);
			}
			// Only true is forwarded, so prepare never sends false explicitly.
			if (eyeDetectSwitch) {
				mVideoClient.setEyeClassicSwitch(eyeDetectSwitch);
			}

			mVideoClient.setCameraDataCallback(this.cameraDataCallback);
			// Returns whatever the client's prepare reports for this source type and config.
			return mVideoClient.prepare(videoSourceType, mrConfig);
		}

	}

	/**
	 * 开启预览画面
	 */
	public void startPreview(Object surfaceTexture) {
		synchronized (syncOp) {
			// Passes the object straight to the client with no null check, so prepare must have
			// run.
			this.mVideoClient.startPreview(surfaceTexture);
		}
	}

	/**
	 * 开启预览画面
	 */
	public void startPreview(SurfaceHolder holder) {
		synchronized (syncOp) {
			// The holder is remembered even without a client, so a later size change can still
			// resize it.
			mHolder = new WeakReference<>(holder);
			if (this.mVideoClient != null) {
				this.mVideoClient.startPreview(holder.getSurface());
			}
		}
	}

	protected void updateSurfaceSize(final int width, final int height) {
		// Does nothing if no holder was set or the holder has been collected.
		if (mHolder != null) {
			final SurfaceHolder holder = mHolder.get();
			if (holder != null) {
				surfaceHeight = height;
				surfaceWidth = width;
				handler.post(new Runnable() {
					@Override
					public void run() {
						holder.setFixedSize(surfaceWidth, surfaceHeight);
					}
				});
			}
		}
	}

	public int getRestoreDegree() {
		// Falls back to 90 degrees when there is no client.
		return this.mVideoClient == null ? 90 : this.mVideoClient.getRestoreDegree();
	}

	public int getRotateDegree() {
		// Falls back to 90 degrees when there is no client.
		return this.mVideoClient == null ? 90 : this.mVideoClient.getRotateDegree();
	}

	/**
	 * 关闭预览画面
	 */
	public void stopPreview() {
		synchronized (syncOp) {
			if (this.mVideoClient != null)
				this.mVideoClient.stopPreview();
			// Runs even when there is no client, so stopPreview always releases SegmentHelper.
			SegmentHelper.release();
		}
	}

	public void setMediaOutPath(String path){
		synchronized (syncOp) {
			// The path is not cached, so it is lost if there is no client yet.
			if(mVideoClient != null){
				mVideoClient.setMediaOutputPath(path);
			}
		}
	}

	/**
	 * 开始录制
	 *
	 * @param outputPath 视频输出地址
	 */
	public void startRecording(@Nullable String outputPath) {
		synchronized (syncOp) {

			if (mVideoClient != null) {
				// Rotation is refreshed from the config of the last prepare, so a rotation change
				// made after prepare is used for this recording. The listeners are applied again
				// right before recording starts.
				mrCoreParameters.videoRotation = mrConfig.getVideoRotation();
				mVideoClient
						.setOnRecordingStartedListener(mOnRecordingStartedListener);
				mVideoClient
						.setOnRecordingStopedListener(mOnRecordingStoppedListener);
				// A non-empty outputPath replaces the client's path. With null or "", the client
				// must already hold a path: if setMediaOutPath("/a.mp4") ran earlier,
				// startRecording(null) records to /a.mp4, and otherwise a RuntimeException is
				// thrown. Without a client the call does nothing.
				if (!TextUtils.isEmpty(outputPath))
				    mVideoClient.setMediaOutputPath(outputPath);
                else if(TextUtils.isEmpty(mVideoClient.getMediaOutPath()))
                    throw new RuntimeException("Video Output is Null!");
				mVideoClient.startRecording();
			}
		}
	}

	/**
	 * 设置背景音乐地址
	 */
	public synchronized void setBackGroundMusicPath(String bgmPath, int start,
			int end) {
		// Synchronized on this object's monitor rather than syncOp, so it does not exclude the
		// syncOp-locked methods.
		if (mVideoClient != null)
			mVideoClient.setBackGroundMusic(bgmPath, start, end);
	}

	/**
	 * 停止录制
	 *
	 */
	public VideoFragment stopRecording() {
		synchronized (syncOp) {
			// Returns the client's fragment, or null when there is no client. SegmentHelper is
			// released here only in the no-client case.
			VideoFragment fragment = null;
			if (mVideoClient != null)
                fragment = this.mVideoClient.stopRecording();
			else
			    SegmentHelper.release();

			return fragment;
		}
	}

	/**
	 * 初始化录制参数
	 *
	 * @param mrConfig 录制参数
	 */
	private void initCoreParams(MRConfig mrConfig) {
		// Each call copies every listed field from the config, which replaces any size that
		// setVisualSize stored before prepare.
		mrCoreParameters.visualWidth = mrConfig.getVisualSize().getWidth();
		mrCoreParameters.visualHeight = mrConfig.getVisualSize().getHeight();
		mrCoreParameters.videoBitrate = mrConfig.getVideoBitRate();
		mrCoreParameters.videoFPS = mrConfig.getVideoFPS();
		mrCoreParameters.videoRotation = mrConfig.getVideoRotation();
		mrCoreParameters.previewBufferCount = mrConfig.getPreviewBufferCount();
		mrCoreParameters.threadPauseTimeForData = mrConfig
				.getThreadPauseForData();
		mrCoreParameters.encoderGopMode = mrConfig.getEncoderGopMode();
		mrCoreParameters.scaleMode = mrConfig.getScaleMode();
		mrCoreParameters.scaleRatio = mrConfig.getScaleRatio();
		mrCoreParameters.useDefaultEncodeSize = mrConfig
				.getUseDefaultEncodeSize();
		mrCoreParameters.audioRecoderSampleRate = mrConfig.getAudioSampleRate();
		mrCoreParameters.audioRecoderChannelConfig = mrConfig
				.getAudioChannels();
	}

	/**
	 * 切换摄像头
	 *
	 * @param cameraType 摄像头类型
	 */
	public void switchCamera(int cameraType) {
		synchronized (syncOp) {
			// Uses the config from the last prepare.
			if (mVideoClient != null)
				mVideoClient.switchCamera(cameraType,
						mrConfig);
		}
	}

	/**
	 * 重新设置摄像头
	 *
	 * @param cameraType 摄像头类型
	 */
	public void resetCamera(int cameraType) {
		synchronized (syncOp) {
			// Uses the config from the last prepare.
			if (mVideoClient != null)
				mVideoClient.resetCamera(cameraType,
						mrConfig);
		}
	}

	/**
	 * 设置开始录制监听器
	 */
	public void setOnRecordStartedListener(
			MRecorderActions.OnRecordStartListener startedListener) {
		synchronized (syncOp) {
			// Stored before forwarding, so a client created later by prepare also receives it.
			mOnRecordingStartedListener = startedListener;
			if (mVideoClient != null) {
				mVideoClient
						.setOnRecordingStartedListener(mOnRecordingStartedListener);
			}
		}

	}

	/***
	 * set on recording stopped listener
	 */
	public void setOnRecordStoppedListener(
			MRecorderActions.OnRecordStoppedListener stopedListener) {
		synchronized (syncOp) {
			this.mOnRecordingStoppedListener = stopedListener;
			if (mVideoClient != null)
				mVideoClient
						.setOnRecordingStopedListener(mOnRecordingStoppedListener);
		}
	}

	public void setDoFaceDetect(boolean enabled) {
		synchronized (syncOp) {
			doFaceDetect = enabled;
			if (mVideoClient != null) {
				mVideoClient.setDoFaceDetected(doFaceDetect);
			}
		}
	}

	public void setFaceBeautiful(int value) {
		synchronized (syncOp) {
			faceBeautfiul = value;
			if (mVideoClient != null) {
				mVideoClient.setFaceBeautiful(value);
			}
		}
	}

	public void focusOnRect(Rect focusRect,Camera.AutoFocusCallback callback) {
		if (mVideoClient != null){
			mVideoClient.focusOnRect(focusRect,callback);
		}
	}

	public void setFaceEyeScale(float value){
		eyeScale = value;
		if (mVideoClient != null) {
			mVideoClient.setFaceEyeScale(value);
		}
	}

	public void setFaceThinScale(float value){
		faceThinScale = value;
		if (mVideoClient != null) {
			mVideoClient.setFaceThinScale(value);
		}
	}

	public void setAwlFaceType(int type) {
		// This is the only way to restore a non-zero warp type. For example, 1 becomes 0 after
		// setFaceWarp(false), stays 0 after setFaceWarp(true), and needs setAwlFaceType(1) to
		// return.
		warpType = type;
		if (mVideoClient != null) {
			mVideoClient.setWarpFaceType(warpType);
		}
	}

	public void setFaceWarp(boolean enable) {
		// true keeps the current type, which may already be 0; false forces 0.
		warpType = enable ? warpType : 0;
		if (mVideoClient != null) {
			mVideoClient.setWarpFaceType(warpType);
		}
	}

	public void setSegmentDetect(boolean enable) {
		// Not cached, so it takes effect only while a client exists and is not replayed by a later
		// prepare.
		if (mVideoClient != null) {
			mVideoClient.setSegmentDetect(enable);
		}
	}

	public void setGestureDetector(Boolean enable) {
		if (mVideoClient != null) {
			mVideoClient.setGestureDetector(enable);
		}
	}

	@Override
	public void onVisualSizeChanged(int width, int height) {
		// Called by the client, which prepare registered as the source of size changes.
		updateSurfaceSize(width, height);
	}

	public void release() {
		synchronized (syncOp) {
			// Listeners are cleared first, while the client still exists, so the null values reach
			// it too.
			unsetListeners();
			if (mVideoClient != null) {
				// Detached before release so no resize is posted for a client being torn down.
				mVideoClient.setVisualSizeChangeListener(null);
				mVideoClient.release();
				mVideoClient = null;
			}

			if (mHolder != null)
				mHolder.clear();

			// Cached settings and mrCoreParameters survive, so the next prepare replays them.
			if (handler != null) {
				handler = null;
			}
		}
	}

	private void unsetListeners() {
		// These setters lock syncOp again while release already holds it, which works because Java
		// monitors are reentrant. Only the start, stopped, error and camera-set listeners are
		// nulled; other cached listeners, such as face-detected or take-photo, keep their values
		// for the next prepare.
		setOnRecordStartedListener(null);
		setOnRecordStoppedListener(null);
		setOnErrorListener(null);
		setOnPreparedListener(null);
		setOnCameraSetListener(null);
		setOnFPSChangeListener(null);

	}

	private boolean isFileExist(String path){
	    // Returns false for null or empty paths without touching the file system.
	    return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

	public void loadGestureModel(String path) {
		// A missing file is skipped silently.
		if(isFileExist(path))
            ObjectDetector.getInstance().loadModel(path);
	}

	public void loadSegmentModel(String path) {
        // The path is passed on without the existence check the other loaders use.
        SegmentHelper.setModelPath(path);
	}

	public void loadFaceModel() {
	}

	public void loadBodyLandModel(boolean useDilate, String path) {
	    // The model is set only when the file exists.
	    if(isFileExist(path))
            BodyLandHelper.setModelTypeAndPath(useDilate, path);
	}

	public boolean isFrontCamera() {
		// false when there is no client.
		return mVideoClient != null && mVideoClient.isFrontCamera();
	}

	/**
	 * 选择检测滤镜。
	 *
	 * @param imgFilter 检测类型滤镜
	 */
	@SuppressWarnings("rawtypes")
	public void selectFaceDetectFilter(BasicFilter imgFilter) {
		if (mVideoClient != null)
			this.mVideoClient.selectDetectFilter(imgFilter);
	}

	/**
	 * 添加需要销毁的滤镜
	 *
	 * @param imgFilter 需要销毁的滤镜
	 */
	@SuppressWarnings("rawtypes")
	public void addFilterToDestory(BasicFilter imgFilter) {
        if (mVideoClient != null)
            this.mVideoClient.addFilterToDestroy(imgFilter);
    }

	public void setPreviewDisplay(SurfaceHolder holder) {
		synchronized (syncOp) {
			// Only stores the holder; the no-argument startPreview uses it.
			mHolder = new WeakReference<>(holder);
		}
	}

	public void startPreview() {
		synchronized (syncOp) {
			try {
				// The checked Exception here is caught below and rethrown unchanged, so callers
				// receive it even though the method declares none.
				if (mHolder == null || mHolder.get() == null)
					throw new Exception("Invalid surfaceHolder");

				mVideoClient.startPreview(mHolder.get().getSurface());
				// After the preview starts, the visual size follows the holder's current frame. A
				// 1080x1920 frame sets visualWidth 1080 and visualHeight 1920, and the client is
				// then asked to update.
				setVisualSize(mHolder.get().getSurfaceFrame().width(), mHolder
						.get().getSurfaceFrame().height());

			} catch (Throwable t) {
				Log4Cam.e(t.getMessage());
				// Any Throwable, including a NullPointerException when there is no client, is
				// logged and rethrown as the same object.
				throw sneakyThrow(t);
			}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original object is thrown. The
		// method never returns; its return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

	public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
		// Set without taking syncOp, unlike the record and camera listener setters.
		mOnErrorListener = listener;
		if (mVideoClient != null)
			mVideoClient.setOnerrorListener(mOnErrorListener);
	}

	public void setOnPreparedListener(MRecorderActions.OnPreparedListener listener) {

	}

	public void setOnFPSChangeListener(MRecorderActions.OnFpsChangeListener listener) {

	}

	public void setOnCameraSetListener(
			ICamera.onCameraSetListener onCameraSetListener) {
		synchronized (syncOp) {
			// Stored under syncOp and replayed by prepare.
			cameraSetListener = onCameraSetListener;
			if (mVideoClient != null)
				mVideoClient.setOnCameraSetListener(cameraSetListener);
		}
	}

	/**
	 * 设置可视宽度和高度
	 *
	 * @param w 宽度
	 * @param h 高度
	 * @return Size 当前的size数据，mVideoClient为空时返回null
	 */
	public Size setVisualSize(int w, int h) {
		// Written even without a client, but the next prepare overwrites both values from the
		// config.
		mrCoreParameters.visualWidth = w;
		mrCoreParameters.visualHeight = h;
		return mVideoClient != null ? mVideoClient.updateVisualSize() : null;
	}

	public int getCameraFPS() {
		// 0 when there is no client.
		return mVideoClient != null ? mVideoClient.getCameraFPS() : 0;
	}

	public int getRenderFPS() {
		// 0 when there is no client.
		return mVideoClient != null ? mVideoClient.getRenderFPS() : 0;
	}

	public void setFacedetectedListener(MRecorderActions.OnFacedetectedListener listener) {
		// Cached and replayed by prepare.
		facedetectedListener = listener;
		if (mVideoClient != null)
			mVideoClient.setOnFaceDetectedListener(facedetectedListener);
	}

	/**
	 * Take photo
	 */
	public void takePhoto(final String filepath) {
		if (mVideoClient != null) {
			// Without a client the request is dropped and no listener is called from here.
			mVideoClient.snapPicture(filepath);
		}
	}

	public void takePhotoWithResetPause(String filepath){
		if (mVideoClient != null) {
			mVideoClient.snapPictureWithResetPause(filepath);
		}
	}

	public void setOnTakePhotoListener(
			MRecorderActions.OnTakePhotoListener listener) {
		takePhotoListener = listener;
		if (mVideoClient != null) {
			mVideoClient.setTakePhotoListener(takePhotoListener);
		}
	}

	public void setNewTakePhotoListener(MRecorderActions.OnNewTakePhotoListener listener) {
		// Not cached, so it must be set after prepare.
		if (mVideoClient != null) {
			mVideoClient.setNewTakePhotoListener(listener);
		}
	}

	public boolean isSupportFlashOnMode() {
		// false when there is no client.
		return mVideoClient != null ? mVideoClient.isSupportFlashOnMode() : false;
	}
	
	public boolean isSupportFlashAutoMode(){
		// false when there is no client.
		return mVideoClient != null ? mVideoClient.isSupportFlashAutoMode() : false;
	}

	public void setFlashMode(String mode) {
		// Cached even without a client so prepare can apply it later.
		flashMode = mode;
		if (mVideoClient != null)
			mVideoClient.setFlashMode(mode);

	}

	public void setDigimonMode(boolean isOn, String tagPath, String audioFile, String jsonConfig) {
		// Not cached; it has effect only while a client exists.
		if (mVideoClient != null) {
			mVideoClient.setDigimonMode(isOn, tagPath, audioFile, jsonConfig);
		}
	}

	public void setNeedFeatureData(boolean need) {
		// Cached and replayed by prepare.
		needFeatureData = need;
		if (mVideoClient != null)
			mVideoClient.setNeedFeatureData(need);
	}

	public void setOnFeatureDetectedListener(MRecorderActions.OnFeatureDetectedListener listener) {
		featureDetectedListener = listener;
		if (mVideoClient != null)
			mVideoClient.setOnFeatureDetectedListener(featureDetectedListener);
	}

	public void setFaceExpressionDetectSwitch(boolean open) {
		// Cached and replayed by prepare.
		expressionSwitch = open;
		if (mVideoClient != null) {
			mVideoClient.setFaceExpressionDetectSwitch(open);
		}
	}

	public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo info) {
		// Cached and replayed by prepare.
		cameraPreviewInfo = info;
		if (mVideoClient != null) {
			mVideoClient.setPreviewInfoListener(info);
		}
	}

	public void setOnEncodeSizeChangeListener(MRecorderActions.OnEncodeSizeChangeListener listener) {
		this.encodeSizeChangeListener = listener;
		if (mVideoClient != null) {
			mVideoClient.setOnEncodeSizeChangeListener(this.encodeSizeChangeListener);
		}
	}

	public void setMmcvModelUploadListener(MRecorderActions.OnMMCVModelUploadListener listener) {
		mmcvModelUploadListener = listener;
		if(mVideoClient != null) {
			mVideoClient.setMmcvModelUploadListener(mmcvModelUploadListener);
		}
	}

	public void setOnRenderFrameListener(MRecorderActions.OnRenderFrameListener listener){
		mOnRenderFrameListener = listener;
		if(mVideoClient != null) {
			mVideoClient.setOnRenderFrameListener(mOnRenderFrameListener);
		}
	}

	public void setOnBarenessCheckListener(MRecorderActions.OnBarenessCheckListener listener) {
	    barenessCheckListener = listener;
		if(mVideoClient != null) {
			mVideoClient.setOnBarenessCheckListener(barenessCheckListener);
		}
	}

	public void setBarenessUploadListener(MRecorderActions.OnMMCVModelUploadListener listener){
	    barenessUploadListener = listener;
		if(mVideoClient != null) {
			mVideoClient.setBarenessUploadListener(barenessUploadListener);
		}
	}

	public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener){
		firstFrameRenderidListener = listener;
		if(mVideoClient != null) {
			mVideoClient.setOnFirstFrameRenderedListener(firstFrameRenderidListener);
		}
	}

	/**
	 * 设置数据回收模型。
	 * @param modelPath  模型路径
	 * @param modelName  模型名称
	 * @param maxThreadNum  最大工作线程数
	 */
	public void setDataRecycleModel(final String modelPath,final String modelName,final int maxThreadNum){
		// Not cached; it is forwarded only when a client exists.
		if(mVideoClient != null){
			mVideoClient.setDataRecycleModel(modelPath,modelName,maxThreadNum);
		}
	}

	public void setBarenessDetectModel(String barenessModelPath) {
		// Cached and replayed by prepare when non-null.
		this.barenessModelPath = barenessModelPath;
		if (mVideoClient != null) {
			mVideoClient.setBarenessDetectModel(barenessModelPath);
		}
	}

	public void setBarenessUploadImagePath(String barenessImagePath) {
		this.barenessImagePath = barenessImagePath;
		if (mVideoClient != null) {
			mVideoClient.setBarenessImagePath(barenessImagePath);
		}
	}

	public void setFaceDetectModelPath(List<String> faceDetectModePath){
		// The list reference is stored as given and replayed by prepare when non-null.
		this.faceDetectModePath = faceDetectModePath;
		if (mVideoClient != null) {
			mVideoClient.setFaceDetectModelPath(faceDetectModePath);
		}
	}

	public void setEyeClassicSwitch(boolean openEyeClassic) {
		// Cached, but prepare replays it only when it is true.
		eyeDetectSwitch = openEyeClassic;
		if (mVideoClient != null) {
			mVideoClient.setEyeClassicSwitch(openEyeClassic);
		}
	}

	public void setRecoderSpeed(float recoderSpeed){
		// This and the brightness, beauty and body-warp setters below are not cached, so they take
		// effect only after prepare and are not replayed by a later prepare.
		if (mVideoClient != null) {
			mVideoClient.setRecoderSpeed(recoderSpeed);
		}
	}

	public void setUseAdjustLight(boolean useAdjustLight) {
		if (mVideoClient != null) {
			mVideoClient.setUseAdjustLight(useAdjustLight);
		}
	}

	public void setUseDokiBeauty(boolean open) {
		if (mVideoClient != null) {
			mVideoClient.setUseDokiBeauty(open);
		}
	}

	public void setNeedBodyWrap(boolean open){
		if (mVideoClient != null) {
			mVideoClient.setNeedBodyWrap(open);
		}
	}

	public void setBodyWarpWidth(float intensity) {
		if (mVideoClient != null) {
			mVideoClient.setBodyWarpWidth(intensity);
		}
	}

	public void setBodyWarpScaleFactor(float intensity) {
		if (mVideoClient != null) {
			mVideoClient.setBodyWarpScaleFactor(intensity);
		}
	}

	public void setBodyWarpLegsLength(float intensity) {
		if (mVideoClient != null) {
			mVideoClient.setBodyWarpLegsLength(intensity);
		}
	}

}
