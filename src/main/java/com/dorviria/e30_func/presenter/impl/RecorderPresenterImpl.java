/*
 * Runs a MultiRecorder according to the lifecycle of a SurfaceView. setSurfaceView registers this
 * class as the holder callback. The first surfaceChanged after surfaceCreated builds the recorder
 * and config through prepare, then startPreview sets the face model, display and filters on a
 * worker thread. Each camera frame refreshes the shared MRegisterScanConfig with rotation and
 * facing, then hands the bytes to the external data callback. The MMCVInfo it returns is stored
 * and given back to the render-frame listener. surfaceDestroyed releases the recorder on a worker
 * thread and drops it, so the next surface builds a new one. onCreate must run before the surface
 * appears, because createConfig and the frame path write to mRegisterScanConfig.
 */
package com.dorviria.e30_func.presenter.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.core.glcore.camera.ICamera;
import com.core.glcore.camera.ICamera.onCameraSetListener;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.util.CameraHelper;
import com.talvetra.moment.config.MRecorderActions.OnNewTakePhotoListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordFinishedListener;
import com.talvetra.moment.config.MRecorderActions.OnRenderFrameListener;
import com.talvetra.moment.recorder.MultiRecorder;
import com.dorviria.e30_func.controller.RecordController;
import com.dorviria.e30_func.listener.ICameraDataCallback;
import com.dorviria.e30_func.listener.ITakePhotoListener;
import com.dorviria.e30_func.mask.MaskModelUtil;
import com.dorviria.e30_func.media.FilterChooser;
import com.dorviria.e30_func.presenter.IRecorderPresenter;
import com.dorviria.e30_func.task.MainThreadExecutor;
import com.dorviria.e30_func.utils.CameraSizeUtil;
import com.dorviria.e30_func.utils.CameraUtil;
import com.dorviria.e30_func.utils.E30FileUtil;
import com.dorviria.e30_func.utils.Logger;
import com.dorviria.e30_func.utils.ModelUtil;
import com.dorviria.e30_func.utils.Toaster;
import com.dorviria.mcamera.filtermanager.filterext.DetectSingleLineGroupFilter;
import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.utils.ThreadUtils;
import com.dorviria.scan.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class RecorderPresenterImpl implements SurfaceHolder.Callback, IRecorderPresenter {
	/**
	 * Minimum gap in milliseconds between camera switches. If the last switch was at uptime 5000
	 * and a tap comes at 5600, the interval is 600, which is not over 1000, so the tap is ignored.
	 */
	private static final long SWITCH_CAMERA_TIME = 1000;
	/**
	 * The Activity and holder are held weakly, so getActivity and getHolder can return null, and
	 * every caller checks for that.
	 */
	private WeakReference<Activity> mActivity;
	private WeakReference<SurfaceHolder> mHolder;
	private MRConfig mrConfig;
	private MRegisterScanConfig mRegisterScanConfig;
	private StickerAdjustFilter mStickerAdjustFilter;
	private FilterChooser mFilterChooser;
	private long lastSwitchCameraTime;
	/**
	 * isPreviewing stops startPreview from launching a second task. isFirstCreateSurface makes
	 * sure only the first surfaceChanged after surfaceCreated calls prepare.
	 */
	private boolean isPreviewing,isFirstCreateSurface;
	private boolean isDefaultFrontCamera = true;

	RecordController controller;
	MultiRecorder mRecorder;
	String mPetPath;

	public RecorderPresenterImpl(Activity activity, RecordController controller) {
		this.mActivity = new WeakReference<>(activity);
		this.controller=controller;
	}

	@Override
	public void onCreate() {
		// Must happen before the surface is created: createConfig, switchCamera and the frame
		// callback all write into this object.
		mRegisterScanConfig = MRegisterScanConfig.obtain();
	}
	
	@Override
	public void onPause() {
		// Clearing the flag lets a later startPreview launch again.
		isPreviewing = false;
		if (mRecorder != null) {
			mRecorder.onPause();
		}
	}

	@Override
	public void onResume() {
		isPreviewing = false;
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void onDestroy() {
		// Drops any main-thread tasks posted under this instance's tag.
		MainThreadExecutor.cancelAllRunnables(getTaskTag());
		if (mStickerAdjustFilter != null) {
			mStickerAdjustFilter.destroy();
		}
		if (mFilterChooser != null) {
			mFilterChooser.clear();
		}
	}

	@Override
	public void setFrontCameraDefault(boolean isDefaultFrontCamera) {
		this.isDefaultFrontCamera = isDefaultFrontCamera;
	}

	@Override
	public void switchCamera() {
		final long interval = SystemClock.uptimeMillis() - lastSwitchCameraTime;
		if (interval > SWITCH_CAMERA_TIME) {
			MultiRecorder recorder = mRecorder;
			if (recorder != null) {
				// The check only blocks switching from back to front when the device has no front
				// camera.
				if (!recorder.isFrontCamera() && !CameraUtil.isSupportFrontCamera()) {
					Toaster.showInvalidate("此手机不支持前置摄像头");
					return;
				}
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				recorder.switchCamera(activity);
				// Keeps the scan config's facing in step with the camera now in use.
				mRegisterScanConfig.isFrontCamera = recorder.isFrontCamera();
			}
			// The timestamp is updated even when there is no recorder, but not after the early
			// returns above.
			lastSwitchCameraTime = SystemClock.uptimeMillis();
		}
	}

	@Override
	public void startRecord() {
		if (mRecorder == null) return;
		String path = controller.recordPath();
		// If the controller gives a null or empty path, nothing is recorded.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		mRecorder.setMediaOutPath(controller.recordPath());
		// The torch stays on while recording and is switched off again in stopRecord.
		mRecorder.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mRecorder.startRecording();
	}

	@Override
	public void stopRecord() {
		if (mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	@Override
	public void finishRecord() {
		if (mRecorder == null || mRecorder.getFragmentCount() <= 0) {
			Toaster.show("请录制视频");
			return;
		}
		// Takes a snapshot of the fragment list on the calling thread. The merge into
		// controller.recordPath() then runs in the background, and its callbacks below all do
		// nothing.
		final List<String> fragmentList= mRecorder.getFragmentList();
		ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
			@Override
			public void run() {
				MultiRecorder.finishRecording(fragmentList,  controller.recordPath(), null, onRecordFinishedListener, getActivity());
			}
		});
	}

	@Override
	public void takePhoto(final ITakePhotoListener listener) {
		// This path goes to takePhotoWithResetPause. The completion callback reads the path again
		// from the controller to write the file.
		final String photoPath = controller.takePhotoPath();
		if (mRecorder == null) {
			return;
		}
		mRecorder.setNewTakePhotoListener(new OnNewTakePhotoListener() {
			@Override
			public void onTakePhotoComplete(Bitmap bitmap) {
				// If the bitmap is null, the listener is never called.
				if (bitmap != null) {
					FileOutputStream out = null;
					try {
						String path = controller.takePhotoPath();
						File photoFile=new File(path);
						// For a new path, parent directories and the file are created. An existing
						// file is deleted, and the stream below creates it again.
						if (!photoFile.exists()) {
							photoFile.getParentFile().mkdirs();
							photoFile.createNewFile();
						} else {
							photoFile.delete();
						}
						out = new FileOutputStream(photoFile);
						// Writes the image as a JPEG at quality 100. The bitmap is recycled only
						// after the data is flushed. An IOException is logged and the listener is
						// not told.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						bitmap.recycle();
						listener.onPhotoReady(path, E30FileUtil.getPetPosition(mPetPath));
					} catch (IOException e) {
						Logger.e(e);
					} finally {
						Utils.closeStream(out);
					}
				}
			}
		});
		if (mRecorder != null) {
			mRecorder.takePhotoWithResetPause(photoPath);
		}
	}


	final OnRecordFinishedListener onRecordFinishedListener = new OnRecordFinishedListener() {
		@Override
		public void onFinishError(String msg) {
		}

		@Override
		public void onRecordFinished() {
		}

		@Override
		public void onFinishingProgress(int progress) { }
	};


	/**
	 * The path is kept; initFilters loads it again into each new sticker filter. An empty path or
	 * an unreadable model clears the masks.
	 */
	public void loadPet(String petPath) {
		mPetPath = petPath;
		// Before initFilters has built the sticker filter, only the path is stored.
		if (mStickerAdjustFilter == null) return;
		if (!TextUtils.isEmpty(mPetPath)) {
			MaskModel model = MaskModelUtil.readMaskModel(getActivity(), new File(mPetPath));
			if (model != null) {
				mStickerAdjustFilter.addMaskModel(model);
			}else{
				mStickerAdjustFilter.clearMaskFilters();
			}
		} else {
			mStickerAdjustFilter.clearMaskFilters();
		}
	}

	@Override
	public MRegisterScanConfig getRegisterScanConfig() {
		return mRegisterScanConfig;
	}


	//摄像头数据回调
	private final ICamera.ICameraDataCallback cameraDataCallback = new ICamera.ICameraDataCallback() {
		@Override
		public void onData(byte[] data) {
			// The config is refreshed before the callback runs, so the consumer sees the current
			// rotation and facing for this frame.
			updateRegisterConfig();
			if(dataCallback != null){
				// The result is kept for the render-frame listener set in createRecorder. With no
				// callback set, the last stored value stays.
				mmcvInfo = dataCallback.onData(data);
			}
		}
	};

	ICameraDataCallback dataCallback;

	@Override
	public void setCameraDataCallback(ICameraDataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	/**
	 * surfaceCreated is read by the background preview task. syncObj makes the release tasks from
	 * closeRecorder run one at a time.
	 */
	boolean surfaceCreated;
	MMCVInfo mmcvInfo;

	final Object syncObj = new Object();
	
	@Override
	public void setSurfaceView(SurfaceView surfaceView) {
		if(surfaceView == null){
			return;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		SurfaceHolder curHolder = getHolder();
		// Passing the same holder again does not add the callback twice.
		if (curHolder == holder) {
			return;
		}
		mHolder = new WeakReference<SurfaceHolder>(holder);
		holder.addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
		isFirstCreateSurface = true;
		mHolder = new WeakReference<SurfaceHolder>(holder);
		mHolder.get().setFormat(PixelFormat.TRANSPARENT);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, final int height) {
		// Only the first change after surfaceCreated prepares the recorder. Later size changes
		// only refresh the holder reference.
		mHolder = new WeakReference<SurfaceHolder>(holder);
		if (isFirstCreateSurface) {
			isFirstCreateSurface = false;
			if (prepare()) {
				// The recorder's visual size is the surface size reported here, set before preview
				// starts.
				mRecorder.setVisualSize(width, height);
				if (surfaceCreated) {
					startPreview();
				}
			} else {
				//若打开摄像头失败，提示用户
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, " 开启摄像头失败，请检查权限后重试 ", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes a preview task that is still pending return without doing
		// anything.
		surfaceCreated = false;
		isFirstCreateSurface = false;
		mHolder = null;
		closeRecorder();
	}

	/**
	 * 开启预览
	 */
	private void startPreview() {
		// The flag is set before the task runs. Repeated calls launch only one task until onPause,
		// onResume or closeRecorder reset it.
		if (!isPreviewing) {
			isPreviewing = true;
			ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
				@Override
				public void run() {
					// Checked again on the worker thread, because the surface may have been
					// destroyed after the task was queued.
					if (!surfaceCreated) {
						return;
					}
					SurfaceHolder holder = getHolder();
					if (holder != null) {
						try {
							final Activity activity = getActivity();
							if (activity != null) {
								final List<String> faceModelPath = ModelUtil.getFaceModelPath(activity);
								// The face model and display must be set before startPreview.
								// initFilters comes last because it installs filters on the
								// running recorder.
								mRecorder.setFaceDetectModelPath(faceModelPath);
								mRecorder.setPreviewDisplay(holder);
								mRecorder.startPreview();
								initFilters();
							}
						} catch (Throwable throwable) {
							// preview failures are ignored
						}
					}
				}
			});
		}
	}
	
	/**
	 * 关闭摄像头
	 */
	private void closeRecorder() {
		// A local copy lets the background task release this instance even after mRecorder is set
		// to null below.
		MultiRecorder recorder = mRecorder;
		if (recorder != null) {
			// The display is detached at once on the calling thread. The pause and release happen
			// later on the worker.
			recorder.setPreviewDisplay(null);
			ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
				@Override
				public void run() {
					synchronized (syncObj) {
						recorder.onPause();
						releaseRecorder(recorder);
					}
				}
			});
			// With the field set to null, the next surface's prepare builds a new recorder.
			mRecorder = null;
		}
		isPreviewing = false;
	}
	
	final void releaseRecorder(MultiRecorder recorder) {
		if (recorder != null) {
			// Fragments are saved before the listeners are removed.
			recorder.saveFragmentsToStorage();
			recorder.setOnCameraSetListener(null);
			recorder.setOnErrorListener(null);
			recorder.setOnPreparedListener(null);
			recorder.setOnFPSChangeListener(null);
			recorder.setOnRecordFinishedListener(null);
			recorder.setOnRecordStoppedListener(null);
			recorder.setPreviewDisplay(null);
		}
	}
	
	final void initFilters() {
		MultiRecorder recorder = mRecorder;
		// Each call builds a new StickerAdjustFilter and FilterChooser, replacing any earlier pair
		// that onDestroy would clean up.
		MaskModelUtil.prepareForNewEngine();
		mStickerAdjustFilter = new StickerAdjustFilter(getActivity());
		mStickerAdjustFilter.setDefaultCameraDirection(true);
		loadPet(mPetPath);
		mFilterChooser = new FilterChooser(mStickerAdjustFilter);
		// The face-detect filter group comes from the chooser. When it is null, the recorder keeps
		// its current filter.
		final DetectSingleLineGroupFilter filterGroup = mFilterChooser.getVideoProcessFilter();
        if (filterGroup != null) {
            mRecorder.selectFaceDetectFilter(filterGroup);
        }
        mFilterChooser.setSkinLevel(0.4f);
        recorder.setAwlFaceType(9);
        // The eye and thin scales of 0.5 and 0.1 set in createRecorder are overridden here with 0
        // once preview has started.
        recorder.setFaceEyeScale(0);
		recorder.setFaceThinScale(0);
		recorder.setDoFaceDetect(true);
		recorder.setAdjustBrightnessInterval(150);
	}
	
	/**
	 * 预览Recorder的相关配置
	 */
	private boolean prepare() {
		// The recorder must exist before createConfig, which asks it for a video resolution.
		createRecorder();
		createConfig();
		Activity activity = getActivity();
		boolean prepared = false;
		if (activity != null) {
			mRecorder.setFaceBeautiful(0);
			// Returns false, and so shows the failure toast, when the Activity is gone or the
			// recorder cannot prepare.
			prepared = mRecorder.prepare(activity, mrConfig);
		}
		return prepared;
	}
	
	private void createRecorder() {
		// Built only when there is none. After closeRecorder sets it to null, a new recorder with
		// fresh listeners is made.
		if (mRecorder == null) {
			mRecorder = new MultiRecorder();
			mRecorder.setDoFaceDetect(true);
			mRecorder.setFaceThinScale(0.1f);
			mRecorder.setFaceEyeScale(0.5f);
			mRecorder.setOnCameraSetListener(new onCameraSetListener() {
				@Override
				public void onCameraSet(Camera camera) {
					RecorderPresenterImpl.this.onCameraSet(camera);
				}
			});
			mRecorder.setCameraDataCallback(cameraDataCallback);
			mRecorder.setOnRenderFrameListener(new OnRenderFrameListener() {
				@Override
				public MMCVInfo onUpdateRenderFrameInfo(byte[] data) {
					// Returns the latest result from the data callback. It may come from an
					// earlier frame, or be null before the first one.
					return mmcvInfo;
				}
			});
		}
	}
	
	private void createConfig() {
		int defaultCamera = isDefaultFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// Once the config exists, only the camera facing is updated. The scan config's
		// isFrontCamera is set here only on the first build.
		if (mrConfig != null) {
			mrConfig.setDefaultCamera(defaultCamera);
		} else {
			mRegisterScanConfig.isFrontCamera = isDefaultFrontCamera ;
			mrConfig = MRConfig.obtain();
			mrConfig.setVideoFPS(30);
			mrConfig.setVisualSize(new Size(720, 1280));
			mrConfig.setEncodeSize(new Size(720, 1280));
			mrConfig.setDefaultCamera(defaultCamera);
			mrConfig.setUseDefaultEncodeSize(true);
			mrConfig.setAudioChannels(1);
			int resolution = -1;
			if (mRecorder != null) {
				resolution = mRecorder.selectVideoResolution();
			}
			// A missing recorder or a result of -1 falls back to case 0. Each of cases 0, 1 and 2
			// requests 1280x720. Any other value sets no target size.
			if (resolution == -1) resolution = 0;
			switch (resolution) {
			case 0:
				setCameraAndCodecInfo(new Size(1280, 720));
				// These scan dimensions are provisional. onCameraSet overwrites them with the real
				// preview size.
				setRegisterConfigInfo(1280, 720);
				break;
			case 1:
				setCameraAndCodecInfo(new Size(1280, 720));
				setRegisterConfigInfo(1280, 720);
				break;
			case 2:
				setCameraAndCodecInfo(new Size(1280, 720));
				setRegisterConfigInfo(1280, 720);
				break;
			}
		}
	}
	
	final void onCameraSet(Camera camera) {
		if (camera == null) {
			// When the camera is null, only a toast appears and the scan sizes stay as they were.
			Toaster.show("相机打开失败，请检查系统相机是否可用");
		} else {
			// The frames register and scan read have the size the camera was set to.
			Camera.Size size = camera.getParameters().getPreviewSize();
			setRegisterConfigInfo(size.width, size.height);
		}
	}
	
	private void setCameraAndCodecInfo(Size inputSize) {
        // Picks a supported camera size for the request at a 1.7777778 aspect ratio, which is 1280
        // / 720. If nothing matches, the requested size is kept.
        Size selectSize = CameraHelper.seletecMatchSize(CameraSizeUtil.getCameraSupportSizeList(), inputSize, 0, 1.7777778f);
        if (selectSize != null) {
            inputSize = selectSize;
        }
        // The bit rate works out to 5 * 1024 * 1024 = 5242880.
        mrConfig.setVideoEncodeBitRate(5 * 1024 * 1024);
        mrConfig.setTargetVideoSize(inputSize);
    }
	
	private void setRegisterConfigInfo(int w, int h) {
		mRegisterScanConfig.width = w;
		mRegisterScanConfig.height = h;
	}

	/**
	 * Runs on every camera frame, before the data callback.
	 */
	final void updateRegisterConfig() {
		if (mRecorder != null) {
			mRegisterScanConfig.restoreDegree = mRecorder.getRestoreDegree();
			mRegisterScanConfig.rotateDegree = mRecorder.getRotateDegree();//相机旋转角度
			mRegisterScanConfig.isFrontCamera = mRecorder.isFrontCamera();
		}
	}
	
	final Activity getActivity() {
		return mActivity == null ? null : mActivity.get();
	}
	
	/**
	 * Returns null before setSurfaceView, after surfaceDestroyed, or once the holder has been
	 * collected.
	 */
	final SurfaceHolder getHolder() {
		return mHolder == null ? null : mHolder.get();
	}

	private Object getTaskTag() {
		// This per-instance tag matches the one onDestroy uses to cancel tasks.
		return "RecorderPresenterImpl#" + hashCode();
	}

}
