/*
 * Runs a camera preview and recording pipeline that analyses each frame, draws it to the screen
 * and feeds a video encoder. Camera frames reach onData, which measures capture fps and posts each
 * frame to a preview-processing HandlerThread unless a stored frame is still pending. processFrame
 * runs image processing, optional face, body-landmark and body-warp analysis and brightness-driven
 * focus on one frame, then updateYuv copies its NV21 luma and chroma planes into direct buffers
 * and raises mFrameAvailable under mFrameSyncObject. rendingImage draws to a screen EGL surface
 * and, while one exists, to the encoder's input surface; both share the context of a dummy EGL
 * surface. syncObj serialises the lifecycle: prepare comes before startPreview, recording runs
 * inside a preview, and stopPreview and release tear it down.
 */
package com.talvetra.moment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.core.glcore.camera.ICamera;
import com.core.glcore.camera.ICamera.ICameraDataCallback;
import com.core.glcore.camera.ICamera.onCameraSetListener;
import com.core.glcore.camera.MCamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.FaceRigDataInfo;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.CameraUtil;
import com.core.glcore.util.FacerigHelper;
import com.core.glcore.util.Log4Cam;
import com.core.glcore.util.SegmentHelper;
import com.core.glcore.util.XEFaceInfoHelper;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.config.MRecorderActions.OnBarenessCheckListener;
import com.talvetra.moment.config.MRecorderActions.OnEncodeSizeChangeListener;
import com.talvetra.moment.config.MRecorderActions.OnErrorListener;
import com.talvetra.moment.config.MRecorderActions.OnFacedetectedListener;
import com.talvetra.moment.config.MRecorderActions.OnFeatureDetectedListener;
import com.talvetra.moment.config.MRecorderActions.OnFirstFrameRenderedListener;
import com.talvetra.moment.config.MRecorderActions.OnMMCVModelUploadListener;
import com.talvetra.moment.config.MRecorderActions.OnNewTakePhotoListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordStartListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordStoppedListener;
import com.talvetra.moment.config.MRecorderActions.OnRenderFrameListener;
import com.talvetra.moment.config.MRecorderActions.OnTakePhotoListener;
import com.talvetra.moment.mediautils.AudioRecorderWrapper;
import com.talvetra.moment.mediautils.AudioScaleProcessor;
import com.talvetra.moment.mediautils.BodyWarpProcessor;
import com.talvetra.moment.mediautils.ImageProcessManager;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.recorder.MultiRecorder.PreviewInfo;
import com.talvetra.moment.recorder.MultiRecorder.cameraPreviewInfo;
import com.talvetra.moment.render.CameraInputRender;
import com.talvetra.moment.util.StringUtil;
import com.dorviria.xeengine.cv.CVBody;
import com.welnotec.beauty.BeautyProcessor;
import com.welnotec.beauty.BeautyWarpInfo;
import com.welnotec.beauty.BeautyWarpParams;
import com.welnotec.beauty.XCameraWarpLevelParams;
import com.welnotec.bodylandmark.BodyLandmarkPostInfo;
import com.welnotec.facerecog4pet.FaceRecog4Pet;
import com.welnotec.facerecog4pet.FaceRecog4PetInfo;
import com.welnotec.facerig.FaceRig;
import com.welnotec.videoprocessor.VideoParams;
import com.welnotec.videoprocessor.VideoProcessor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.e.PlayStatusNotifier;

/**
 * 视频编码类
 *
 */
public class VideoClient implements ICameraDataCallback {

    private final String TAG = "VideoClient";

    /**
     * How many frames rendingImage drops after a camera switch; checkSwitchCameraLostFrame counts
     * mLostImageCntWhenSwitchCamera down from this value.
     */
    private final int LOST_FRAME_CNT_WHEN_SWITCH_CAMERA = 2;


    /**
     * Passed as the buffer size when startPreview opens the audio recorder device.
     */
    int mAudiobufferSize = 1024;
    boolean isPreviewing = false;
    boolean isRecording = false;
    boolean isSelecttingFilter = false;


    //SUPPRESS CHECKSTYLE
    final Object syncObj = new Object();
    /**
     * Guards creation, model loading, use and release of mVideoProcessor, so stopPreview cannot
     * release it while doFaceDetect is inside ProcessFrame.
     */
    private Object videoProcessorObj = new Object();
    /**
     * prepare waits on this monitor until the render thread reports that it has initialised.
     */
    final Object mInitSync = new Object();
    /**
     * Held by stopPreview while the audio recorder is stopped and released.
     */
    final Object mCodecSyn = new Object();
    /**
     * Guards mFrameAvailable, the Y/UV buffers and mmcvInfoLinkedList; updateYuv calls notifyAll
     * on it after storing a frame.
     */
    final Object mFrameSyncObject = new Object();
    final Object mRenderSyncObject = new Object();

    ICamera mCamera;
    CameraInputRender mRender;
    OnErrorListener mOnErrorListener = null;
    OnRecordStartListener mOnRecordingStartedListener = null;
    private OnRecordStoppedListener mOnRecordingStoppedListener = null;
    private OnFacedetectedListener mOnFaceDetectedListener = null;
    OnMMCVModelUploadListener mmcvModelUploadListener = null;
    private OnTakePhotoListener takePhotoListener;
    OnNewTakePhotoListener newTakePhotoListener;

    /**
     * Read by rendingImage to thin out encoder frames and written into the fragment by
     * stopRecording; it starts at 1.0, which drops no frames.
     */
    float mRecorderSpeed = 1.0f;
    public PreviewInfo previewInfo;
    protected cameraPreviewInfo mPreviewInfoListener = null;
    ICameraDataCallback mCameraDataCallback = null;
    private boolean needUpdateBodyLandData = true;
    private byte[] bodyLandTempData = null;

    private BasicFilter mSwitchFilter = null;
    private FaceDetectInterface mFaceDetectFilter = null;

    private project.android.imageprocessing.time.TimeStampSettable mTimeTrackFilter = null;

    //协议栈同步变量
    private Bundle syncFrameParams = new Bundle();

    /**
     * Direct buffers with the last stored frame: planerSize bytes of luma in mYByteBuffer and
     * planerSize / 2 bytes of interleaved chroma in mUVByteBufer.
     */
    ByteBuffer mYByteBuffer;
    ByteBuffer mUVByteBufer;
    ByteBuffer mYTextureByteBuffer = null;
    ByteBuffer mUVTextureByteBufer = null;
    /**
     * Set by updateYuv once a frame is stored; while true, onData and updateYuv discard new
     * frames. switchCamera clears it.
     */
    Boolean mFrameAvailable = false;

    //摄像头切换丢帧
    private Boolean mLostImageWhenSwithCamera = false;
    /**
     * Frames still to drop after a switch; reloaded to LOST_FRAME_CNT_WHEN_SWITCH_CAMERA by
     * switchCamera.
     */
    protected int mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;

    /**
     * When false, processFrame skips doFaceDetect entirely, including the external-info path.
     */
    private boolean mDofaceDetect = false;
    private float bodyWarpWidth = 0.f;
    private float bodyWarpScaleFactor = 0.55f;
    private float bodyWarpLegsLength = 0.0f;
    private float mFaceThinScale = 0.0f;
    private float mFaceEyeScale = 0.0f;
    /**
     * Warp type handed to detection and to adjustMMCVInfo; setWarpFaceType maps 1 to 9, but this
     * initial 1 stays until a setter call.
     */
    private int mAwlFaceType = 1;

    private int mFaceBeautiful = 0;
    /**
     * Start of the current one-second window in which onData counts camera frames into
     * totalCamDataGet.
     */
    private long lastCamDataGet = 0;

    private int totalCamDataGet = 0;
    private int totalLagDataGet = 0;

    /**
     * Created by prepare when null and quit and cleared by stopPreview, so the next prepare starts
     * a fresh render thread.
     */
    private VideoClient$ScreenRenderThread mRenderThread = null;
    boolean isRenderThreadInit = false;

    MRCoreParameters mrCoreParameters;
    private boolean drawPointerDebug = false;
    /**
     * While true rendingImage skips drawing to the screen; snapPicture sets it and saveSnapPicture
     * or a failed snapshot clear it.
     */
    boolean renderNeedPause = false;

    /**
     * Lets the first-frame listener fire once per preview; stopPreview resets it.
     */
    private boolean firstFrameRendered = false;
    /**
     * Set by the camera error callback; from then on onData ignores every frame of this instance.
     */
    boolean isCameraError = false;
    private OnFirstFrameRenderedListener onFirstFrameRenderedListener = null;

    /**
     * Face frames between two focus-on-face calls in adjustBrightness; a value of 0 disables
     * adjustBrightness in processFrame.
     */
    private int mAdjustBrightnessInterval = 100;
    /**
     * Consecutive face-less frames after which adjustBrightness refocuses the front camera on the
     * centre.
     */
    private int mNoFaceInterval = 100;
    public boolean isFocusOnCenter = false;
    private boolean isSwitched = false;
    /**
     * Last focus area sent to the camera, in the -1000..1000 coordinate space of Camera.Area;
     * needUpdateFocus compares new areas against it.
     */
    private Rect mFocusRect = new Rect(0, 0, 0, 0);
    /**
     * Maximum change, in focus-area units, of any edge or size that still counts as the same area.
     */
    int FOCUS_THRESHOLD = 60;
    private int mFaceDetectTimes = 0;
    private int mNoFaceTimes = 0;

    /**
     * Compared with SystemClock.uptimeMillis in stopRecording, so it must be taken from the same
     * clock.
     */
    long recordStartTime;

    /**
     * Copy of the frame shown while isFreezingFrame is on; rawDataProcess fills it once and drops
     * it when freezing ends.
     */
    private byte[] originData;
    /**
     * Rendered frames counted in the current one-second window of doStatusStatistics, and that
     * window's start.
     */
    protected int totalRenderDataGet = 0;
    protected long lastRenderDataGet = 0;
    protected int mRenderFPS = 20;
    protected int mCameraFPS = 20;

    /**
     * Time processFrame spends in image processing and the render-frame listener for the latest
     * frame, reported through previewInfo.
     */
    protected long mAveProcessTime = 0;
    private boolean isCameraGopBegin = true;
    /**
     * One-shot snapshot request consumed by the private snapPicture during rendering.
     */
    private boolean needSnapPicture = false;
    boolean resetNeedSnapPicture = false;
    String snapPicturePath = null;


    private VideoClient$OnParameterChangedListener checkParameterListener;
    /**
     * Luma size width × height of the preview; an NV21 frame is 1.5 times this, e.g. 1280 × 720
     * gives 921600 and 1382400 bytes.
     */
    int planerSize = 0;

    private boolean isDigimonMode = false;
    private boolean needFeatureData = false;
    private FaceRecog4Pet faceRecog4Pet = null;

    private BodyWarpProcessor bodyWarpProcessor = null;
    private Boolean needBodyWrap = false;
    private String barenessModelPath = null;
    private String barenessImagePath = null;
    private List<String> faceDetectModelPath = null;
    private boolean isActiveFaceExpressionDetect = false;
    private boolean isEyeClassicSwitch = false;
    private boolean isNeedLoadModel = false;
    private OnFeatureDetectedListener onFeatureDetectedListener = null;
    private OnEncodeSizeChangeListener onEncodeSizeChangeListener = null;
    VideoClient$VisualSizeChangeListener visualSizeChangeListener;

    /**
     * With null parameters nothing is created, so initInternalParamter must be called before any
     * camera or render method.
     */
    public VideoClient(MRCoreParameters mrCoreParameters) {
        if (mrCoreParameters != null) {
            initInternalParamter(mrCoreParameters);
        }
    }

    private ImageProcessManager imageProcessManager;
    protected Object mScreenTexture;

    SurfaceTexture mCameraTexture;
    private FaceRig mFaceRig;

    boolean isFreezingFrame = false;

    private long mDrainIndex = 0;

    private boolean isAdjustLight = false;
    private boolean isUseDokiBeauty = false;
    private VideoProcessor mVideoProcessor;

    /**
     * 初始化内建参数
     * @param coreParameters 内建参数
     */
    public void initInternalParamter(MRCoreParameters coreParameters) {
        // Each call replaces the camera, renderer and image process manager with new ones built
        // from these parameters and clears the preview and record flags; instances made earlier
        // are not released here.
        this.mrCoreParameters = coreParameters;

        mCamera = new MCamera(mrCoreParameters);
        mRender = new CameraInputRender(mrCoreParameters);
        isPreviewing = false;
        isRecording = false;
        imageProcessManager = new ImageProcessManager();
    }

    /**
     * Tears everything down under syncObj; stopRecording and stopPreview take syncObj again, which
     * is fine because Java monitors are reentrant.
     */
    public void release() {
        synchronized (syncObj) {

            // The data callback is detached first so no further frame enters the pipeline while it
            // is being dismantled.
            if (mCamera != null) {
                mCamera.setCameraDataCallback(null);
                mCamera.stopPreview();
            }

            // Recording is stopped before the preview, since stopPreview releases the audio
            // recorder that the recording uses.
            if (mRender != null) {
                stopRecording();
                stopPreview();
            }
            if(imageProcessManager != null) {
                imageProcessManager.release();
                imageProcessManager = null;
            }

            if(mFaceRig != null){
                mFaceRig.Release();
                mFaceRig = null;
            }

            if(bodyWarpProcessor != null){
                bodyWarpProcessor.release();
                bodyWarpProcessor = null;
            }

        }
    }

    /**
     * 使能Camera，取Camera预览参数
     * @param camID Camera前后置
     * @param config Camera设定参数
     * @return 设置成功还是失败
     */
    public boolean prepare(int camID, MRConfig config) {
        // On camera failure this returns false before the callback, render thread or sizes are set
        // up.
        synchronized (syncObj) {
            // open camera
            if (!mCamera.prepare(camID, config)) {
                Log4Cam.e("Camera prepare Failed!");
                return false;
            }

            // From here on camera frames arrive in onData.
            mCamera.setCameraDataCallback(this);
            //设置聚焦区域为中央区域
            mFocusRect = new Rect();


            MDLog.i(TAG, Build.MODEL);

            if (mRenderThread == null) {
                // The render thread is created when none runs. prepare blocks on mInitSync until
                // the thread has set isRenderThreadInit. If the flag is already set when the lock
                // is taken, the wait is skipped so prepare cannot block forever. The flag is
                // cleared for each new thread, since one that a stop ended has set it.
                isRenderThreadInit = false;
                // A random suffix makes each render thread's name distinct.
                mRenderThread = new VideoClient$ScreenRenderThread(this, "ScreenRenderThread" + StringUtil.getRandomString());
                mRenderThread.start();
                synchronized (mInitSync) {
                    try {
                        if (!isRenderThreadInit) {

                            mInitSync.wait();
                        } else {
                            mInitSync.notifyAll();
                        }
                    } catch (InterruptedException ex) {
                        Log4Cam.e(ex.getMessage());
                    }
                }
            }

            // The encoded video size is the preview size rescaled towards the visual size, taking
            // the camera rotation into account.
            Size size = CameraUtil.reScaleSize(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight), new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight), mCamera.getCameraRotation());

            mrCoreParameters.videoWidth = size.getWidth();
            mrCoreParameters.videoHeight = size.getHeight();
            mrCoreParameters.cameraDataRotation = mCamera.getCameraRotation();

            // The rotation for analysis is the camera rotation when videoRotation is 0, otherwise
            // 270 - videoRotation; e.g. videoRotation 90 gives 180.
            if (imageProcessManager != null) {
                imageProcessManager.updateImageInfo(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight
                        , ((mrCoreParameters.videoRotation == 0) ? mCamera.getCameraRotation() : (270 - mrCoreParameters.videoRotation))
                        , mCamera.getCameraRotation(), mCamera.isFront(), ImageFormat.NV21);
            }

            // syncFrameParams is passed to the encoder by setParams, so this entry goes with each of
            // those calls.
            syncFrameParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);

            Log4Cam.d(TAG, Build.MODEL);

        }
        return true;
    }

    /**
     * Restarts the camera on another device with the processing thread and frame flag reset, then
     * drops the next rendered frames; returns false and reports -CAMERA_INIT_ERR if the camera
     * cannot start.
     */
    public boolean switchCamera(int camID, MRConfig config) {
        synchronized (syncObj) {
            synchronized (mFrameSyncObject) {
                try {
                    // HandlerThread.quit discards frames still queued for the old camera; a new
                    // thread is started once the camera is running again.
                    mPreviewDataProcessThread.quit();
                    // Cleared under mFrameSyncObject so the first frame from the new camera can be
                    // stored.
                    mFrameAvailable = false;
                    mCamera.switchCamera(camID, config);

                    // The new camera may differ in rotation and preview size, so render and encode
                    // sizes are recomputed before encoder listeners are told.
                    updateVisualSize();

                    if (onEncodeSizeChangeListener != null) {
                        onEncodeSizeChangeListener.onEncodeSizeSet(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight);
                    }


                    // Recomputed because switching can change the preview resolution that
                    // updateYuv slices frames by.
                    planerSize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
                    // The preview goes to the same camera texture that startPreview created.
                    boolean isPrepared = mCamera.startPreview(mCameraTexture);
                    if (!isPrepared) {
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                        }
                        return false;
                    }

                    if (imageProcessManager != null) {
                        imageProcessManager.updateImageInfo(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight
                                , ((mrCoreParameters.videoRotation == 0) ? mCamera.getCameraRotation() : (270 - mrCoreParameters.videoRotation))
                                , mCamera.getCameraRotation(), mCamera.isFront(), ImageFormat.NV21);
                    }

                    // Only reached on success; on failure no processing thread exists afterwards.
                    mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
                    mPreviewDataProcessThread.start();
                    mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                    }
                    return false;
                }
            }
            // Set only on success: the time and flag mark the switch and the next two rendered
            // frames are dropped.
            mSwitchCameraTime = System.currentTimeMillis();
            isSwitched = true;
            mLostImageWhenSwithCamera = true;
            mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;
            return true;
        }
    }

    /**
     * 开始预览
     *
     * @param surfaceTexture 用来接收渲染后数据，显示到屏幕上
     */

    public void startPreview(Object surfaceTexture) {
        // Opens the preview once; while isPreviewing is set further calls return without effect.
        synchronized (syncObj) {

            if (isPreviewing) {
                return;
            }
            mScreenTexture = surfaceTexture;

            // The renderer provides the texture the camera writes into.
            mCameraTexture = mRender.createTexture();
            planerSize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
            updateVisualSize();
            boolean isPrepared = mCamera.startPreview(mCameraTexture);

            // On a camera error the renderer switches to its idle renderer and onData stops
            // accepting frames.
            mCamera.setOnCameraErrorCallback(new ICamera.onCameraErrorCallback() {
                @Override
                public void onCameraError() {
                    isCameraError = true;
                    if (mRender != null) {
                        mRender.switchToIdleRenderer();
                    }

                }
            });
            // On failure isPreviewing stays false, so a later call tries again; no processing
            // thread or audio recorder is created.
            if (!isPrepared) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                }
            } else {

                //启动处理线程
                mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
                // Frames posted by onData run on this thread's looper, off the camera callback
                // thread.
                mPreviewDataProcessThread.start();
                mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());


                //启动audio采集，采样位数固定为16bit
                int sampleRate = mrCoreParameters.audioRecoderSampleRate;
                // Sample rate and channel setting come from the core parameters; the sample width
                // is fixed at 16 bits.
                int channelCount = mrCoreParameters.audioRecoderChannelConfig;

                // Audio capture starts with the preview, so startRecording can check its status
                // before recording begins.
                mAudioMediaRecord = new AudioRecorderWrapper();
                mAudioMediaRecord.openRecorderDevice(sampleRate, 16, channelCount, mAudiobufferSize);
                mAudioMediaRecord.startRecording();


                // Set last, only when the camera started and audio is running.
                isPreviewing = true;

            }
        }
    }

    /**
     * 停止预览，释放音频采集、渲染线程和人脸检测相关资源
     */

    public void stopPreview() {
        // Does nothing unless startPreview succeeded.
        synchronized (syncObj) {
            if (!isPreviewing) {
                return;
            }

            // The camera stops first so no new frames arrive while the threads and recorder are
            // torn down.
            if (mCamera != null) {
                mCamera.stopPreview();
            }

            // Under mCodecSyn, so a recording start running now has set its audio callback
            // before the recorder goes, or sees it gone.
            synchronized (mCodecSyn) {
                if (mAudioMediaRecord != null) {
                    mAudioMediaRecord.stopRecording();
                    mAudioMediaRecord.releaseRecoding();
                    mAudioMediaRecord = null;
                }
            }

            // Quitting and clearing the render thread lets the next prepare create a new one.
            if (mRenderThread != null) {
                mRenderThread.quit();
                mRenderThread = null;
            }

            // The processing thread is quit but the field keeps the old reference; startPreview
            // replaces it.
            if (mPreviewDataProcessThread != null) {
                mPreviewDataProcessThread.quit();
            }

            // The pet recognizer is released here, so setDigimonMode must load its models again
            // after a restart.
            if (faceRecog4Pet != null) {
                faceRecog4Pet.Release();
                faceRecog4Pet = null;
            }

            // Without a screen texture initScreenRender creates no screen EGL surface.
            mScreenTexture = null;
            isPreviewing = false;
            firstFrameRendered = false;
        }

        // Released outside syncObj but under videoProcessorObj, the same lock doFaceDetect holds
        // while using the processor.
        synchronized (videoProcessorObj) {
            if (mVideoProcessor != null) {
                mVideoProcessor.Release();
                mVideoProcessor = null;
            }
        }

    }

    /**
     * 开始录制
     */
    @SuppressLint("NewThread")
    public void startRecording() {



        // Recording needs the audio recorder from startPreview; without it only AUDIO_ERROR is
        // reported.
        if (mAudioMediaRecord != null) {
            // If audio capture is not healthy, capture is restarted and an error is reported
            // instead of recording; the caller must call startRecording again.
            if (!mAudioMediaRecord.checkAudioCaptureStatus()) {
                mAudioMediaRecord.stopRecording();
                mAudioMediaRecord.startRecording();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
                }
            } else {
                // The bareness check uses the model and upload paths set beforehand and runs
                // during recording until stopRecording.
                if (imageProcessManager != null) {
                    imageProcessManager.setBarenessUploadFilePath(barenessImagePath);
                    imageProcessManager.startBarenessCheck(barenessModelPath);
                }
                // The rest of the start runs on a new thread named with a random suffix, so this
                // method returns before recording begins.
                new Thread(new VideoClient$2(this), "StartRecording" + StringUtil.getRandomString()).start();     //启动底层录制模块


            }
        } else {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
            }
        }


    }

    AudioRecorderWrapper mAudioMediaRecord = null;
    AudioScaleProcessor audioScaleProcessor;
    MediaEncoderWrapper mMediaEncoder = null;


    Surface mVideoCodecSurface = null;

    /**
     * 停止录制
     */
    public VideoFragment stopRecording() {

        // Returns null when nothing was recording; otherwise a fragment describing the file just
        // written.
        VideoFragment fragment = null;

        // The background music is cleared on every call, even when nothing was recording.
        mBackGroundMusicPath = "";

        // Done before taking syncObj so the bareness check stops even if the lock is busy.
        if(imageProcessManager != null) imageProcessManager.stopBarenessCheck();

        synchronized (syncObj) {
            try {
                // Clearing isRecording first makes rendingImage stop thinning frames for the
                // slowed speed.
                if (!isRecording) return fragment;
                isRecording = false;
                // wait releases syncObj for up to 200 ms, letting other threads holding or waiting
                // for the lock proceed before the encoder is stopped.
                syncObj.wait(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The audio frame callback is removed before the encoder stops, so no audio frame is
            // delivered to a stopped encoder.
            if (mAudioMediaRecord != null) {
                mAudioMediaRecord.setOnFrameAvailabelCallback(null);
            }
            //协议栈需要重采样,（现在用完即丢,注意下溢）
            if (audioScaleProcessor != null) {
                audioScaleProcessor.release();
                audioScaleProcessor = null;
            }
            // The encoder is stopped and dropped; a new recording must set one up again.
            if (mMediaEncoder != null) {
                mMediaEncoder.stopEncoding();
                mMediaEncoder = null;
            }

            if (mOnRecordingStoppedListener != null) {
                mOnRecordingStoppedListener.onRecordStopped();
            }
        }

        // Duration is wall time since recordStartTime, e.g. start at 10000 ms and stop at 14500 ms
        // gives 4500 ms, whatever the speed.
        fragment = new VideoFragment();
        fragment.setVideoPath(mMediaOutPath);
        fragment.setSpeed(mRecorderSpeed);
        fragment.setDuration(SystemClock.uptimeMillis() - recordStartTime);
        return fragment;
    }


    public void setFaceEyeScale(float faceEyeScale) {
        mFaceEyeScale = faceEyeScale;
    }

    public void setWarpFaceType(int type) {
        // Type 1 is stored as 9; every other value is stored unchanged.
        if (type == 1) {
            type = 9;
        }

        mAwlFaceType = type;
    }

    public void setFaceThinScale(float faceThinScale) {
        mFaceThinScale = faceThinScale;
    }

    public void setDoFaceDetected(boolean enabled) {
        mDofaceDetect = enabled;
    }

    public void setAdjustBrightnessInterval(int faceDetectInterval) {
        // Negative values are ignored; 0 is accepted and turns adjustBrightness off because
        // processFrame requires a positive interval.
        if (faceDetectInterval >= 0) {
            mAdjustBrightnessInterval = faceDetectInterval;
        }
    }

    /**
     * Reported negated as the second argument of onError, e.g. a camera failure arrives as -303.
     */
    final int CAMERA_INIT_ERR = 303;
    final int AUDIO_ERROR = 302;
    final int IMAGE_RENDER_ERR = 305;

    private boolean writeImageToFile(String path, byte[] bytes) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //人脸检测
    private void doFaceDetect(byte[] data, MMCVInfo mmcvInfo, boolean needDetect) {
        // Runs face analysis on one NV21 frame and writes the results into mmcvInfo; when
        // needDetect is false, only SegmentHelper's frame geometry is updated.
        if (checkParameterListener != null) {
            checkParameterListener.onParameterChanged();
        }
        long t = System.currentTimeMillis();
        // SegmentHelper gets the frame size, the analysis rotation, the camera rotation and the
        // facing on every call, even when no detection runs.
        if (mrCoreParameters != null) {
            SegmentHelper.setWidth(mrCoreParameters.previewVideoWidth);
            SegmentHelper.setHeight(mrCoreParameters.previewVideoHeight);
            SegmentHelper.setRotateDegree(((mrCoreParameters.videoRotation == 0) ? mCamera.getCameraRotation() : (270 - mrCoreParameters.videoRotation)));
            SegmentHelper.setRestoreDegree(mCamera.getCameraRotation());
            SegmentHelper.setIsFrontCamera(mCamera.isFront());
        }

        // needDetect is true only when the render-frame listener supplied no face information for
        // this frame.
        if (needDetect) {
            if (mrCoreParameters != null) {
                SegmentHelper.setWidth(mrCoreParameters.previewVideoWidth);
                SegmentHelper.setHeight(mrCoreParameters.previewVideoHeight);
                SegmentHelper.setRotateDegree(((mrCoreParameters.videoRotation == 0) ? mCamera.getCameraRotation() : (270 - mrCoreParameters.videoRotation)));
                SegmentHelper.setRestoreDegree(mCamera.getCameraRotation());
                SegmentHelper.setIsFrontCamera(mCamera.isFront());
            }
            mmFrame.setFormat(ImageFormat.NV21);
            mmFrame.setWidth(mrCoreParameters.previewVideoWidth);
            mmFrame.setHeight(mrCoreParameters.previewVideoHeight);
            // wrap(...).array() returns the same array, so the frame data is not copied here.
            mmFrame.setDataPtr(ByteBuffer.wrap(data).array());
            mmFrame.setDataLen(data.length);
            mmFrame.setStep_(mrCoreParameters.previewVideoWidth);
            // Same rotation rule as elsewhere: camera rotation when videoRotation is 0, else 270 -
            // videoRotation.
            params.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
            params.setRestoreDegree(mCamera.getCameraRotation());
            params.setFlipedShow(mCamera.isFront());
            params.setAsynchronousFaceDetect(true);
            params.setBeautySwitch(true);
            params.setSkinSwitch(true);
            params.setWarpType(mAwlFaceType);
            params.setWarpLevel1(mFaceThinScale);
            // With isUseDokiBeauty, level 2 is zeroed here and eye_size_ is zeroed per face below,
            // so only face thinning is applied.
            if (isUseDokiBeauty) {
                params.setWarpLevel2(0.0f);
            } else {
                params.setWarpLevel2(mFaceEyeScale);
            }

            params.setExpressionSwitch(isActiveFaceExpressionDetect);
            params.setEyeClassifySwitch(isEyeClassicSwitch);
            params.setFov(45.0);
            params.setzFar(2000.0);
            params.setzNear(0.01);
            params.setFaceWarpGradualSwitch(false);

            FaceRigDataInfo faceRigDataInfo = null;
            // Facerig runs first; the other detectors run only when it is off or returns no data.
            if(FacerigHelper.isUseFacerig()){
                faceRigDataInfo = FacerigHelper.process(mmFrame, params);
            }

            mmcvInfo.setSingleFaceRigInfo(faceRigDataInfo);
            // A null result is stored too, clearing any facerig info on mmcvInfo.
            if (null == faceRigDataInfo)    //人脸精细检测失败，则人脸大致检测
            {
                // In pet mode the regular face processor is skipped, and the pet recognizer runs
                // only while a feature is requested.
                if (isDigimonMode) {
                    if (faceRecog4Pet != null) {
                        // Status is reported on each frame while a feature is wanted; the feature
                        // itself is delivered once, on the first frame with ret_state_ 0.
                        if (needFeatureData) {
                            FaceRecog4PetInfo faceRecog4PetInfo = new FaceRecog4PetInfo();
                            faceRecog4Pet.ProcessFrame(mmFrame.getFrame(), (VideoParams) params.getParams(), faceRecog4PetInfo);
                            if (onFeatureDetectedListener != null) {
                                onFeatureDetectedListener.onFaceDetectedStatus(faceRecog4PetInfo.ret_state_);
                                // Clearing needFeatureData makes the next frames skip recognition
                                // until setNeedFeatureData(true) is called again.
                                if (faceRecog4PetInfo.ret_state_ == 0 && needFeatureData) {
                                    onFeatureDetectedListener.onFeatureDetected(faceRecog4Pet.getFeature());
                                    needFeatureData = false;
                                }
                            }

                        }

                    }
                } else {

                    // The processor is created lazily on the first detection and freed by
                    // stopPreview.
                    synchronized (videoProcessorObj) {

                        if (mVideoProcessor == null) {
                            mVideoProcessor = new VideoProcessor();
                        }
                        // Models load only from a list of exactly two paths, on the first
                        // detection after setFaceDetectModelPath; other list sizes leave the flag
                        // set.
                        if (isNeedLoadModel && faceDetectModelPath != null && faceDetectModelPath.size() == 2) {
                            mVideoProcessor.LoadModel(faceDetectModelPath.get(0), faceDetectModelPath.get(1));
                            isNeedLoadModel = false;
                        }

                        // Results go into mmcvInfo's video info, which the beauty warp below reads
                        // back.
                        mVideoProcessor.ProcessFrame(mmFrame.getFrame(), (VideoParams) params.getParams(), mmcvInfo.getVideoInfo());


                        // Adapts the detected data to the chosen warp type.
                        mmcvInfo.adjustMMCVInfo(mAwlFaceType);

                        // The beauty warp runs only when at least one face array exists.
                        if (isUseDokiBeauty && mmcvInfo.videoInfo.facesinfo_ != null) {
                            BeautyProcessor beautyProcessor = new BeautyProcessor();

                            BeautyWarpInfo beautyWarpInfo = new BeautyWarpInfo();
                            BeautyWarpParams beautyWarpParams = new BeautyWarpParams();

                            beautyWarpParams.image_width_ = mmcvInfo.getWidth();
                            beautyWarpParams.image_height_ = mmcvInfo.getHeight();

                            beautyWarpParams.is_stable_ = false;
                            beautyWarpParams.multifaces_switch_ = true;
                            beautyWarpParams.warp_type_ = 10;
                            beautyWarpParams.restore_degree_ = mmcvInfo.restoreDegree;
                            beautyWarpParams.rotate_degree_ = mmcvInfo.cameraDegree;
                            // The arrays are sized by the faces array, and the loop below fills as
                            // many faces as getMaxFaceCnt reports, each with 104 landmarks and 3
                            // Euler angles.
                            beautyWarpParams.warp_level_group_ = new XCameraWarpLevelParams[mmcvInfo.videoInfo.facesinfo_.length];
                            {
                                beautyWarpParams.landmarks104_ = new float[mmcvInfo.videoInfo.facesinfo_.length][104];

                                beautyWarpParams.euler_angle_ = new float[mmcvInfo.videoInfo.facesinfo_.length][3];
                                if (mmcvInfo != null) {
                                    if (mmcvInfo.getMaxFaceCnt() > 0) {
                                        // Faces without original 104-point landmarks keep null
                                        // entries in the parameter arrays.
                                        for (int index = 0; index < mmcvInfo.getMaxFaceCnt(); index++) {
                                            if (mmcvInfo.getFaceAttributeInfo(index) != null && mmcvInfo.getFaceAttributeInfo(index).getOriglandmarks_104() != null) {
                                                beautyWarpParams.landmarks104_[index] = transformLandMark104Points(mmcvInfo.getFaceAttributeInfo(index).getLandmarks104());
                                                beautyWarpParams.euler_angle_[index] = mmcvInfo.getFaceAttributeInfo(index).getEulerAngles();
                                                beautyWarpParams.warp_level_group_[index] = params.getVideoParams().warp_level_group_;
                                                beautyWarpParams.warp_level_group_[index].mm_thin_face_ = params.getVideoParams().warp_level1_;
                                                // Eye enlargement is off for each face on this path;
                                                // only thin-face strength is taken from the current
                                                // parameters.
                                                beautyWarpParams.warp_level_group_[index].eye_size_ = 0.0f;
                                            }

                                        }
                                    }
                                }
                            }


                            if (beautyProcessor != null) {

                                // Fills beautyWarpInfo with source and destination warp points,
                                // which become the warp points of mmcvInfo.
                                beautyProcessor.GetWarpKeyPoints(beautyWarpParams, beautyWarpInfo);

                            }

                            if (beautyWarpInfo != null) {
                                mmcvInfo.setSrcWarpPoints(beautyWarpInfo.src_warp_points_);
                                mmcvInfo.setDstWarpPoints(beautyWarpInfo.dst_warp_points_);
                            }
                        }
                    }

                }
            }


            // In pet mode any warp points are removed so no face warp is applied.
            if (isDigimonMode) {
                mmcvInfo.setSrcWarpPoints(null);
                mmcvInfo.setDstWarpPoints(null);
            }
        }

    }

    /**
     * Counts frames for the capture fps and hands each new frame to the processing handler unless
     * a stored frame is still pending.
     */
    @Override
    public void onData(byte[] bytes) {
        // After a camera error frames are ignored, not even counted.
        if (isCameraError) return;
        totalCamDataGet++;
        // Frames are counted per window of just over a second; e.g. 30 frames in that window set
        // mCameraFPS to 30.
        if (System.currentTimeMillis() - lastCamDataGet > 1000) {

            mCameraFPS = totalCamDataGet;
            totalCamDataGet = 0;
            lastCamDataGet = System.currentTimeMillis();
            Log4Cam.e(TAG, "Camera capture fps is " + mCameraFPS);
        }
        // A frame arriving while the last stored frame is pending is dropped, so processing never
        // queues up behind rendering.
        if (mFrameAvailable) {
            return;
        }

        // Frames arriving before startPreview has created the processing thread and handler are
        // dropped.
        if (bytes != null && mPreviewDataProcessThread != null && mPreviewProcessHandler != null) {


            mPreviewProcessHandler.post(new VideoClient$3(this, bytes));

        }
    }

    /**
     * Returns the input unchanged unless freezing; while frozen, the first frame seen is copied
     * once and returned for every later call.
     */
    byte[] rawDataProcess(byte[] data) {

        byte[] dstData = data;
        if (isFreezingFrame) {
            if (originData == null) {
                originData = Arrays.copyOf(data, data.length);
            }
            dstData = originData;

        } else {
            originData = null;
        }

        return dstData;
    }


    /**
     * Reused for every frame by both doFaceDetect and bodyLandDetect, which overwrite its fields
     * before each use.
     */
    MMFrameInfo mmFrame = new MMFrameInfo();
    MMParamsInfo params = new MMParamsInfo(1);
    /**
     * updateYuv appends the info of each stored frame here under mFrameSyncObject.
     */
    LinkedList<MMCVInfo> mmcvInfoLinkedList = new LinkedList<MMCVInfo>();


    private BodyLandmarkPostInfo bodyLandmarkPostInfo;
    /**
     * Detects body landmarks on one NV21 frame with tracking on, keeps the result in
     * bodyLandmarkPostInfo for the body warp, and publishes the converted bodies through CVBody.
     */
    private void bodyLandDetect(byte[] data) {
        MMParamsInfo param = new MMParamsInfo(5);
        mmFrame.setFormat(ImageFormat.NV21);
        mmFrame.setWidth(mrCoreParameters.previewVideoWidth);
        mmFrame.setHeight(mrCoreParameters.previewVideoHeight);
        mmFrame.setDataPtr(ByteBuffer.wrap(data).array());
        mmFrame.setDataLen(data.length);
        mmFrame.setStep_(mrCoreParameters.previewVideoWidth);
        param.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
        param.setRestoreDegree(mCamera.getCameraRotation());
        param.setFlipedShow(mCamera.isFront());
        param.setUseTracking(true);
        if (bodyLandmarkPostInfo == null) {
            bodyLandmarkPostInfo = new BodyLandmarkPostInfo();
        }
        BodyLandHelper.process(mmFrame, param, bodyLandmarkPostInfo);

        CVBody.setBodys(BodyLandHelper.transBodyInfos(bodyLandmarkPostInfo));
    }
    /**
     * 处理一帧预览数据：图像处理、人脸检测、美体，并更新YUV缓存
     *
     * @param data 画面数据
     */

    final void processFrame(byte[] data) {
        // Runs the per-frame analysis steps in a fixed order, since later steps read what earlier
        // ones wrote into mmcvInfo and bodyLandmarkPostInfo.
        long t = System.currentTimeMillis();
        if (imageProcessManager != null) {
            imageProcessManager.doImageProcess(data);

        }
        MMCVInfo mmcvInfo = null;
        // A listener may supply its own face data; when it does, doFaceDetect only updates frame
        // geometry.
        if (onRenderFrameListener != null) {
            mmcvInfo = onRenderFrameListener.onUpdateRenderFrameInfo(data);
            if (mmcvInfo != null) mmcvInfo.adjustMMCVInfo();
        }
        boolean needDetect = mmcvInfo == null;
        if (mmcvInfo == null) {
            mmcvInfo = new MMCVInfo();
        }

        // Measures only image processing and the listener callback, not the detection steps below.
        mAveProcessTime = System.currentTimeMillis() - t;
        mmcvInfo.setWidth(mrCoreParameters.previewVideoWidth);
        mmcvInfo.setHeight(mrCoreParameters.previewVideoHeight);

        // The info carries the analysis rotation, the camera rotation, the frame and the facing so
        // later steps and consumers can map points back.
        mmcvInfo.setCameraDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
        mmcvInfo.setRestoreDegree(mCamera.getCameraRotation());
        mmcvInfo.setFrameData(data);
        mmcvInfo.setFrontCamera(mCamera.isFront());

        // Face detection depends only on mDofaceDetect; the body and brightness steps below run
        // regardless.
        if (mDofaceDetect) doFaceDetect(data, mmcvInfo, needDetect);



        // While body land is on, each frame is copied and its body landmarks are detected before
        // the body warp reads them; the buffer only grows.
        if (needUpdateBodyLandData && BodyLandHelper.isUseBodyLand()) {
            // The copy buffer is replaced only when a larger frame arrives, so it is never shrunk.
            if (bodyLandTempData == null || bodyLandTempData.length < data.length) {
                bodyLandTempData = new byte[data.length];
            }
            System.arraycopy(data, 0, bodyLandTempData, 0, data.length);
            bodyLandDetect(data);
        }

        // The body warp reads bodyLandmarkPostInfo as left by the body-landmark step above, or
        // from an earlier frame if that step did not run.
        if(needBodyWrap) {
            if(bodyWarpProcessor == null) {
                bodyWarpProcessor = new BodyWarpProcessor();
            }

            bodyWarpProcessor.setBodyWarpParam(bodyWarpWidth, bodyWarpScaleFactor, bodyWarpLegsLength);
            if(mmcvInfo == null) {
                mmcvInfo = new MMCVInfo();
            }
            bodyWarpProcessor.processBodyWarp(mmcvInfo,
                    mrCoreParameters.previewVideoWidth,
                    mrCoreParameters.previewVideoHeight,
                    ((mrCoreParameters.videoRotation == 0) ? mCamera.getCameraRotation() : (270 - mrCoreParameters.videoRotation)),
                    mCamera.getCameraRotation(), mCamera.isFront(),
                    bodyLandmarkPostInfo);
        }else {
            // Without body warp any warp info is cleared so no stale body warp reaches rendering.
            if(mmcvInfo != null) {
                mmcvInfo.setBodyWarpInfo(null);
            }
        }


        // Brightness-driven focus runs only when enabled and the interval is positive.
        if (mAdjustBrightnessInterval > 0 && isAdjustLight) {
            adjustBrightness(mmcvInfo);
        }

        // Stores the frame and its info as the next one available to consumers.
        updateYuv(data, mmcvInfo);

    }

    /**
     * Reports whether a face is present, refocuses on the first face every
     * mAdjustBrightnessInterval face frames, and recentres front-camera focus after
     * mNoFaceInterval face-less frames.
     */
    private void adjustBrightness(MMCVInfo mmcvInfo) {
        if (mmcvInfo != null) {
            if (mOnFaceDetectedListener != null) {
                boolean hasface = null != mmcvInfo && mmcvInfo.getMaxFaceCnt() != 0;
                mOnFaceDetectedListener.onFaceDetected(hasface);
            }

            // With interval 100, focus happens on the first face frame (counter 0), after which
            // the counter is reset and incremented to 1; the next focus comes 100 face frames
            // later.
            if (mmcvInfo.getMaxFaceCnt() > 0) {
                if ((mFaceDetectTimes % mAdjustBrightnessInterval) == 0) {
                    mFaceDetectTimes = 0;
                    if (mmcvInfo.height > 0 && mmcvInfo.width > 0) {
                        // The face rect is x, y, width, height, so the right and bottom edges are
                        // x + width and y + height.
                        float[] roi = mmcvInfo.getFaceAttributeInfo(0).getOrigFaceRect();
                        focusOnFace(mmcvInfo.width, mmcvInfo.height, roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3], 1.0f);
                    }

                }
                mFaceDetectTimes++;
                mNoFaceTimes = 0;

            } else {
                // A run of face-less frames resets the count when it reaches mNoFaceInterval; on
                // the back camera nothing else happens.
                mNoFaceTimes++;
                if (mNoFaceTimes == mNoFaceInterval) {
                    mNoFaceTimes = 0;
                    if (isFrontCamera()) {
                        focusOnCenter();
                    }

                }

            }

        }
    }

    /**
     * @param width  显示画面宽
     * @param height 显示画面高
     * @param left   人脸区域左上角X坐标
     * @param top    人脸区域左上角Y坐标
     * @param right  人脸区域右下角X坐标
     * @param bottom 人脸区域右下角Y坐标
     * @param w      区域扩展比例（当前未使用）
     * @see #focusOnRect(Rect, Camera.AutoFocusCallback) 设置ROI
     */
    private void focusOnFace(float width, float height, float left, float top, float right, float bottom, float w) {
        // The rect is clamped to the frame, then each edge is mapped from pixels to -1000..1000,
        // the range of camera focus areas.
        float mleft = left > 0 ? left : 0;
        float mtop = top > 0 ? top : 0;
        float mright = right > width ? width : right;
        float mbottom = bottom > height ? height : bottom;
        // E.g. width 720 and left 180 give 180 * 2000 / 720 - 1000 = -500.
        focusOnRect(new Rect((int) (mleft * 2000 / width - 1000),
                (int) (mtop * 2000 / height - 1000),
                (int) (mright * 2000 / width - 1000),
                (int) (mbottom * 2000 / height - 1000)), null);

    }

    /**
     * 把Integer类限定在[min,max]范围内。即如果数超出最大最小值，则返回最大最小值
     *
     * @param x    Integer的取值不限制
     * @param min  用于限定的最小值
     * @param max  用于限定的最大值
     * @return x 如果在[min, max]范围内， min 如果x < min, max 如果x > max
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    private void updateMMcvInfo(MMCVInfo mmcvInfo) {
        if (mFaceDetectFilter != null) {
            mFaceDetectFilter.setMMCVInfo(mmcvInfo);
        }
    }

    /**
     * Application的帧数据同步,handler方法
     *
     * @param data 画面数据
     */
    private void updateYuv(byte[] data, MMCVInfo mmcvInfo) {

        // Stores one frame for consumers; it is skipped while the previous frame is still pending
        // or when the data is shorter than a full NV21 frame.
        synchronized (mFrameSyncObject) {
            // The frame must hold planerSize * 3 / 2 bytes, e.g. 1382400 for 1280 × 720; shorter
            // data is dropped.
            if (mFrameAvailable || data == null || data.length < ((planerSize * 3) >> 1)) {
                return;
            }
            // Buffers are reallocated only when the preview size changes, e.g. after a camera
            // switch.
            if (mYByteBuffer == null || mYByteBuffer.capacity() != planerSize) {
                mYByteBuffer = ByteBuffer.allocateDirect(planerSize);
            }
            if (mUVByteBufer == null || mUVByteBufer.capacity() != planerSize / 2) {
                mUVByteBufer = ByteBuffer.allocateDirect(planerSize / 2);
            }

            try {
                mYByteBuffer.clear();
                mUVByteBufer.clear();
                mYByteBuffer.position(0);
                mUVByteBufer.position(0);
                // NV21 stores all luma first, then interleaved chroma, so splitting at planerSize
                // separates the planes.
                mYByteBuffer.put(data, 0, planerSize);
                mUVByteBufer.put(data, planerSize, planerSize / 2);
                mYByteBuffer.position(0);
                mUVByteBufer.position(0);
                // Set only after both copies succeed; a copy failure returns with the flag still
                // false and no info queued.
                mFrameAvailable = true;

            } catch (Exception e) {
                return;
            }

            // Info is queued only with a stored frame, keeping the list aligned with the frames
            // that were accepted.
            if (mmcvInfo != null) {
                mmcvInfoLinkedList.addLast(mmcvInfo);
                XEFaceInfoHelper.setFaceInfo(mmcvInfo);
            }
            // Wakes any thread waiting on mFrameSyncObject for a new frame.
            mFrameSyncObject.notifyAll();
        }
    }

    HandlerThread mPreviewDataProcessThread = null;
    Handler mPreviewProcessHandler = null;

    /**
     * 设置录制开始监听器
     *
     * @param onRecordingStartedListener 录制开始监听函数
     */
    public void setOnRecordingStartedListener(OnRecordStartListener onRecordingStartedListener) {
        synchronized (syncObj) {
            mOnRecordingStartedListener = onRecordingStartedListener;
        }
    }

    /**
     * 设置录制停止监听器
     *
     * @param onRecordingStoppedListener 录制停止监听器
     */

    public void setOnRecordingStopedListener(OnRecordStoppedListener onRecordingStoppedListener) {
        synchronized (syncObj) {
            mOnRecordingStoppedListener = onRecordingStoppedListener;
        }
    }

    /**
     * 设置错误监听器
     *
     * @param onErrorListener 用于接收录制中的错误
     */
    public void setOnerrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    /**
     * 选择滤镜
     *
     * @param target 滤镜对象
     */

    public void selectFilter(BasicFilter target) {
        // A filter that is not a face detector clears mFaceDetectFilter, so updateMMcvInfo then
        // feeds nobody.
        synchronized (syncObj) {
            if (target instanceof FaceDetectInterface) {
                mFaceDetectFilter = (FaceDetectInterface) target;
            } else {
                mFaceDetectFilter = null;

            }
            switchFilterTo(target);
        }
    }

    /**
     * Only records the pending filter; switchFilters applies it to the renderer.
     */
    private void switchFilterTo(BasicFilter filter) {
        synchronized (syncObj) {
            mSwitchFilter = filter;
            isSelecttingFilter = true;

        }

    }

    /**
     * Applies the pending filter to the renderer, if any, and clears the pending flag even when
     * nothing was set.
     */
    private void switchFilters() {
        synchronized (syncObj) {
            if (mRender != null) {
                if (mSwitchFilter != null) {
                    mRender.selectFilter(mSwitchFilter);
                }
            }
            isSelecttingFilter = false;
        }
    }

    /**
     * 创建共享上下文及屏幕显示用的EGL环境
     */

    private void initScreenRender() {

        // The dummy EGL surface is created first; its context is shared by the screen and encoder
        // surfaces.
        if (mDummyScreen == null) {
            mDummyScreen = new EGL14Wrapper();
            mDummyScreen.createDummyScreenEgl();
        }

        // The screen surface is made only once a screen texture is set, so before startPreview
        // only the dummy surface exists.
        if (mEGLScreen == null) {
            if (mDummyScreen != null) {
                if (mScreenTexture != null) {
                    mEGLScreen = new EGL14Wrapper();
                    mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);
                }

            }
        }
    }

    private void initCodecRender() {
        // The encoder surface needs both the shared dummy context and the encoder's input surface;
        // without either nothing is created.
        if (mDummyScreen != null) {
            if (mCodecScreen == null) {
                if (mVideoCodecSurface != null) {
                    mCodecScreen = new EGL14Wrapper();
                    mCodecScreen.createMediaCodecEgl(mDummyScreen.mEGLContext, mVideoCodecSurface);
                }
            }
        }
    }

    private long mSwitchCameraTime;

    /**
     * Returns true for the frames to drop after a switch: with a count of 2, the first call leaves
     * 1, the second leaves 0 and clears the flag, and the third returns false.
     */
    boolean checkSwitchCameraLostFrame() {

        if (mLostImageWhenSwithCamera) {
            mLostImageCntWhenSwitchCamera--;
            if (mLostImageCntWhenSwitchCamera == 0)
                mLostImageWhenSwithCamera = false;
            return true;
        }
        return false;
    }


    /**
     * Counts rendered frames per second and, if a listener is set, reports camera and render fps,
     * the screen and encoder draw times, sizes, processing time and rotation.
     */
    protected void doStatusStatistics(long t1, long t2) {
        // On the first call the window starts now instead of at time zero.
        if (lastRenderDataGet == 0)
            lastRenderDataGet = System.currentTimeMillis();

        totalRenderDataGet++;
        if (System.currentTimeMillis() - lastRenderDataGet > 1000) {
            mRenderFPS = totalRenderDataGet;
            totalRenderDataGet = 0;
            lastRenderDataGet = System.currentTimeMillis();
            Log4Cam.e(TAG, "Render fps is " + mRenderFPS);
        }

        // The PreviewInfo object is created once and reused for every report.
        if (mPreviewInfoListener != null) {
            if (previewInfo == null) {
                previewInfo = new PreviewInfo();
            }
            previewInfo.cameraFps = mCameraFPS;
            previewInfo.renderFPS = mRenderFPS;
            previewInfo.toScreenMs = t1;
            previewInfo.toCodecMs = t2;
            previewInfo.inWidth = mrCoreParameters.encodeWidth;
            previewInfo.inHeight = mrCoreParameters.encodeHeight;
            previewInfo.realWidth = mrCoreParameters.previewVideoWidth;
            previewInfo.realHeight = mrCoreParameters.previewVideoHeight;
            previewInfo.aveProcessTime = mAveProcessTime;
            // Same rotation rule as the analysis steps: camera rotation when videoRotation is 0,
            // else 270 - videoRotation.
            previewInfo.rotation = mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation;
            mPreviewInfoListener.onCameraInfo(previewInfo);
        }
    }

    /**
     * Draws the current frame to the screen and then to the encoder surface, and records how long
     * each took.
     */
    void rendingImage() {

        // Frames dropped after a camera switch are neither drawn nor counted in statistics.
        if (checkSwitchCameraLostFrame()) return;

        long t1 = System.currentTimeMillis();
        try {

            if (mEGLScreen != null) {

                // While a snapshot is pending the screen is not redrawn, though the encoder
                // surface still is.
                if (!renderNeedPause) {
                    mEGLScreen.makeCurrent();
                    mRender.setTimeStamp(System.currentTimeMillis());
                    mRender.drawFrame(0);


                    // The snapshot is read back after drawing and before swapBuffer, while the
                    // frame is still in the back buffer.
                    snapPicture();
                    mEGLScreen.swapBuffer();
                    // The first-frame listener fires once per preview; stopPreview resets the
                    // flag.
                    if (!firstFrameRendered) {
                        firstFrameRendered = true;
                        if (onFirstFrameRenderedListener != null) {
                            onFirstFrameRenderedListener.onFirstFrameRendered();
                        }
                    }
                }
            }


            long t2 = System.currentTimeMillis() - t1;

            // Encoder drawing happens only while an encoder EGL surface exists.
            if (mCodecScreen != null) {

                mDrainIndex++;
                // Below speed 0.5 every even frame index is skipped, halving the frames; from 0.5
                // up to 0.8 every fourth index is skipped, e.g. indices 4, 8, 12. A skipped frame
                // also skips statistics.
                if (isRecording) {
                    if ((mRecorderSpeed < 0.5f) && (mDrainIndex % 2) == 0) {
                        return;
                    }
                    if ((mRecorderSpeed < 0.8f) && (mDrainIndex % 4) == 0) {
                        return;
                    }
                }

                // In GOP mode 1 a sync-frame request goes to the encoder before each encoded
                // frame.
                if (mrCoreParameters.encoderGopMode == 1) {
                    mMediaEncoder.setParams(syncFrameParams);
                }


                // The encoder surface is made current before drawing so the codec frame goes to
                // the encoder input.
                mCodecScreen.makeCurrent();
                mRender.drawCodecFrame();

                mCodecScreen.swapBuffer();

            }

            // t3 covers both passes, so t3 - t2 is the encoder draw time.
            long t3 = System.currentTimeMillis() - t1;
            doStatusStatistics(t2, t3 - t2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen and encoder surfaces are released before the dummy surface whose context they
     * share.
     */
    private void releaseEgl() {
        try {
            if (mEGLScreen != null) {
                mEGLScreen.releaseEgl();
                mEGLScreen = null;
            }

            if (mCodecScreen != null) {
                mCodecScreen.releaseEgl();
                mCodecScreen = null;
            }

            if (mDummyScreen != null) {
                mDummyScreen.releaseEgl();
                mDummyScreen = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    EGL14Wrapper mEGLScreen = null;
    EGL14Wrapper mDummyScreen = null;
    EGL14Wrapper mCodecScreen = null;

    /**
     * Package-level static forwarders that let other classes in this package call these private
     * methods on a given instance.
     */
    static void initScreenRender(VideoClient c) { c.initScreenRender(); }
    static void initCodecRender(VideoClient c) { c.initCodecRender(); }
    static void switchFilters(VideoClient c) { c.switchFilters(); }
    static void updateMMcvInfo(VideoClient c, MMCVInfo info) { c.updateMMcvInfo(info); }
    static void releaseEgl(VideoClient c) { c.releaseEgl(); }
    static void saveSnapPicture(VideoClient c, Bitmap bitmap, String path) { c.saveSnapPicture(bitmap, path); }

    public void setVisualSizeChangeListener(VideoClient$VisualSizeChangeListener visualSizeChangeListener) {
        this.visualSizeChangeListener = visualSizeChangeListener;
    }

    //prepare MediaOutPath
    String mMediaOutPath = null;


    public void setMediaOutputPath(String path) {
        mMediaOutPath = path;
    }

    private int mBgStartPtsMs;
    private int mBgEndPtsMs;
    String mBackGroundMusicPath = null;

    /**
     * 用于添加背景音乐
     *
     * @param filePath   背景音乐的路径
     * @param mixStartMs 背景音乐的起始时间，单位ms
     * @param mixEndMs   背景音乐的结束时间，单位ms
     */

    public void setBackGroundMusic(String filePath, int mixStartMs, int mixEndMs) {
        // The path is compared by reference, so passing the same String object again keeps the old
        // start and end times.
        if (mBackGroundMusicPath != filePath) {
            mBackGroundMusicPath = filePath;
            mBgStartPtsMs = mixStartMs;
            mBgEndPtsMs = mixEndMs;
        }
    }

    public String getMediaOutPath() {
        return mMediaOutPath;
    }

    public void setFaceBeautiful(int level) {
        // Only level 1 enables the beauty level; any other value stores 0.
        if (level == 1) {
            mFaceBeautiful = 1;
        } else {
            mFaceBeautiful = 0;
        }
    }

    public boolean isFrontCamera() {
        return mCamera.isFront();
    }

    public void selectDetectFilter(BasicFilter destFilter) {

        // Unlike selectFilter, a filter that is not a face detector leaves the current
        // mFaceDetectFilter in place.
        if (destFilter instanceof FaceDetectInterface) {
            mFaceDetectFilter = (FaceDetectInterface) destFilter;
        }

        if (destFilter instanceof project.android.imageprocessing.time.TimeStampSettable) {
            mTimeTrackFilter = (project.android.imageprocessing.time.TimeStampSettable) destFilter;
        }
        // Filters that report play status get a listener bound to this client.
        if (destFilter instanceof PlayStatusNotifier) {
            ((PlayStatusNotifier) destFilter).setPlayStatusChangeListener(new VideoClient$4(this));
        }
        switchFilterTo(destFilter);
    }

    public void addFilterToDestroy(BasicFilter filter) {
        mRender.addFilterToDestroy(filter);
    }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback cb) {
        // The front camera refocuses only when the area moved by more than FOCUS_THRESHOLD; the
        // back camera takes every request.
        if (mCamera != null && (needUpdateFocus(mFocusRect, rect) || !isFrontCamera())) {

            mFocusRect.set(rect);
            mCamera.focusOnRect(mFocusRect, cb);
        }
    }

    private boolean needUpdateFocus(Rect mFocusRect, Rect rect) {
        float leftW = mFocusRect.width();
        float leftH = mFocusRect.height();
        float rightW = rect.width();
        float rightH = rect.height();

        // True when any edge or the width or height changed by more than 60 units; e.g. moving
        // left from -500 to -430 (70) triggers a refocus, -500 to -450 (50) does not.
        if (Math.abs(rightW - leftW) > FOCUS_THRESHOLD || Math.abs(rightH - leftH) > FOCUS_THRESHOLD || Math.abs(mFocusRect.left - rect.left) > FOCUS_THRESHOLD || Math.abs(mFocusRect.right - rect.right) > FOCUS_THRESHOLD || Math.abs(mFocusRect.top - rect.top) > FOCUS_THRESHOLD || Math.abs(mFocusRect.bottom - rect.bottom) > FOCUS_THRESHOLD) {
            return true;
        }
        return false;
    }

    public int getRestoreDegree() {
        // Falls back to 90 when there is no camera.
        return mCamera == null ? 90 : mCamera.getCameraRotation();
    }

    public int getRotateDegree() {

        // Same rule as the analysis rotation: 270 - videoRotation when it is set, otherwise the
        // camera rotation.
        if (mrCoreParameters != null && mrCoreParameters.videoRotation != 0) {
            return 270 - mrCoreParameters.videoRotation;
        }
        return getRestoreDegree();
    }

    private void focusOnCenter() {
        if (mCamera == null) return;

        // A 200 × 200 area around the centre of the -1000..1000 space, i.e. the middle tenth of
        // each axis.
        focusOnRect(new Rect(-100, -100, 100, 100), null);
    }

    public void setOnCameraSetListener(onCameraSetListener listener) {
        if (mCamera != null) {
            mCamera.setOnCameraSetListener(listener);
        }
    }

    public Size updateVisualSize() {
        synchronized (syncObj) {
            // Rescales the preview size to the visual aspect ratio under the camera rotation,
            // stores it as the video size and tells the renderer; the same size is reused when the
            // surface size changes.
            final Size cameraSize = CameraUtil.rescalAspectRatio(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight), mCamera.getCameraRotation(), new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight), false);
            mrCoreParameters.videoWidth = cameraSize.getWidth();
            mrCoreParameters.videoHeight = cameraSize.getHeight();
            mRender.setOnSurfaceChangedListener(visualSize -> {
                Size size = cameraSize;
                // The larger ratio makes the frame cover the surface; e.g. a 720 × 1280 frame on
                // 1080 × 2160 gives max(1.5, 1.6875) = 1.6875, so the width factor is 1080 / 1215
                // ≈ 0.889 and the height factor 1.
                float scaleFactor = Math.max((float) visualSize.getWidth() / (size.getWidth()), (float) visualSize.getHeight() / (size.getHeight()));
                float scaleWidthFactor = (float) visualSize.getWidth() / (size.getWidth() * scaleFactor);
                float scaleHeightFactor = (float) visualSize.getHeight() / (size.getHeight() * scaleFactor);
                XEFaceInfoHelper.setVisualZoomFactors(scaleWidthFactor, scaleHeightFactor);

                MDLog.i(TAG, "visualWidth: " + visualSize.getWidth() + ";visualHeight: " + visualSize.getHeight() + " <= realWidth: " + cameraSize.getWidth() + ";realHeight: " + cameraSize.getHeight() + ";scaleWidthFactor: " + scaleWidthFactor + ";scaleHeightFactor: " + scaleHeightFactor);
                if (visualSizeChangeListener != null) {
                    visualSizeChangeListener.onVisualSizeChanged(cameraSize.getWidth(), cameraSize.getHeight());
                }

            });
            // The renderer gets the new size with the facing and rotation needed to orient the
            // frame.
            mRender.updateRenderSize(cameraSize, mCamera.isFront(), mCamera.getCameraRotation());

            return cameraSize;
        }
    }

    public void setDrawPointerDebug(boolean enabled) {
        drawPointerDebug = enabled;
    }

    public void setCheckParameterListener(VideoClient$OnParameterChangedListener checkParameterListener) {
        this.checkParameterListener = checkParameterListener;
    }

    public void setCameraDataCallback(ICameraDataCallback cb) {
        this.mCameraDataCallback = cb;
    }

    private OnRenderFrameListener onRenderFrameListener;

    public void setOnRenderFrameListener(OnRenderFrameListener listener) {
        onRenderFrameListener = listener;
    }


    public void setOnFaceDetectedListener(OnFacedetectedListener listener) {
        mOnFaceDetectedListener = listener;
    }

    public int getCameraFPS() {
        return mCameraFPS;
    }

    public int getRenderFPS() {
        return mRenderFPS;
    }

    public boolean resetCamera(int camID, MRConfig config) {
        synchronized (syncObj) {
            // Restarts the camera on the existing texture; focus is recentred even when the
            // restart fails.
            mCamera.resetCamera(camID, config);
            boolean result = mCamera.startPreview(mCameraTexture);

            focusOnCenter();
            if (!result) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                }
                return false;
            }
        }
        return true;
    }

    private void saveBitmap(Bitmap bitmap, String path) {
        BitmapPrivateProtocolUtil.saveBitmap(bitmap, path);
    }

    private void saveSnapPicture(Bitmap bitmap, String picturePath) {

        // Drawing resumes once the picture is taken, so later requests are served.
        renderNeedPause = false;
        // The result goes to takePhotoListener: 0 on success, -1 with the exception on failure.
        try {
            saveBitmap(bitmap, picturePath);
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhotoComplete(0, null);
            }
        } catch (Exception e) {
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhotoComplete(-1, e);
            }
        }
    }

    @SuppressLint("NewThread")
    private void snapPicture() {

        // A snapshot is taken once per request and pauses screen rendering. With snapPicture the
        // pause is cleared before saving; with snapPictureWithResetPause before the bitmap is
        // handed to the new take-photo listener.
        if (!needSnapPicture) return;
        // The request is cleared on every path, before the picture goes to its thread, so a failed
        // snapshot is not retried and a request made once that thread is done is kept.
        needSnapPicture = false;

        try {
            renderNeedPause = true;
            // renderNeedPause is set before the read-back, so the screen keeps the snapped frame
            // until the picture is handled.
            Bitmap bitmap = mRender.snapPicture(mrCoreParameters.videoRotation);

            // The bitmap is handled on a new thread so saving does not stall rendering.
            new Thread(new VideoClient$6(this, bitmap)).start();
        } catch (Exception e) {
            renderNeedPause = false;
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhotoComplete(-1, e);
            }
        }

    }


    public void snapPicture(String picturePath) {
        // Only records the request; the picture is taken during the next rendered frame.
        snapPicturePath = picturePath;
        needSnapPicture = true;
    }

    public void snapPictureWithResetPause(String picturePath) {
        snapPicture(picturePath);
        // Also marks the request so the pause is lifted before the bitmap reaches the new
        // take-photo listener.
        resetNeedSnapPicture = true;
    }

    public void setTakePhotoListener(OnTakePhotoListener listener) {
        this.takePhotoListener = listener;
    }

    public void setNewTakePhotoListener(OnNewTakePhotoListener listener) {
        this.newTakePhotoListener = listener;
    }

    public boolean isSupportFlashOnMode() {
        return (mCamera != null) && mCamera.isSupportFlashTorchMode();
    }

    public boolean isSupportFlashAutoMode() {
        return (mCamera != null) && mCamera.isSupportFlashAutoMode();
    }

    public void setFlashMode(String flashMode) {
        if (mCamera != null) {
            // "on" is mapped to torch mode; any other value is passed to the camera as given.
            if ("on".equals(flashMode))
                mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            else
                mCamera.setFlashMode(flashMode);
        }
    }

    private byte[] getRawDataFromFile(String filename) {
        FileInputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = new FileInputStream(filename);
            // The buffer is sized by available(); if the file cannot be opened, null is returned.
            int length = inputStream.available();
            buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return buffer;
    }

    public boolean setDigimonMode(boolean isDigimonMode, String detectPetModel, String faceVerifyModel, String petEmbedModel) {
        boolean loadModelSucceed = false;
        this.isDigimonMode = isDigimonMode;
        // Models load only when pet mode is turned on and no recognizer exists; later calls return
        // false even though the loaded recognizer stays in use.
        if (faceRecog4Pet == null && this.isDigimonMode) {
            faceRecog4Pet = new FaceRecog4Pet();
            byte[] detectPetModelData = getRawDataFromFile(detectPetModel);
            byte[] faceVerifyModelData = getRawDataFromFile(faceVerifyModel);
            byte[] petEmbedModelData = getRawDataFromFile(petEmbedModel);
            // Loading is attempted only when the detection model was read; the other two arrays
            // may still be null.
            if (detectPetModelData != null)
                loadModelSucceed = faceRecog4Pet.LoadModel(detectPetModelData, faceVerifyModelData, petEmbedModelData);
        }
        return loadModelSucceed;
    }

    public void setNeedFeatureData(boolean needFeatureData) {
        this.needFeatureData = needFeatureData;
    }

    public void setOnFeatureDetectedListener(OnFeatureDetectedListener listener) {
        onFeatureDetectedListener = listener;
    }

    public void setFaceExpressionDetectSwitch(boolean faceExpressionDetectSwitch) {
        this.isActiveFaceExpressionDetect = faceExpressionDetectSwitch;
    }

    public void setPreviewInfoListener(cameraPreviewInfo infoListener) {
        this.mPreviewInfoListener = infoListener;
    }

    public void setOnEncodeSizeChangeListener(OnEncodeSizeChangeListener listener) {
        this.onEncodeSizeChangeListener = listener;
    }

    public void setMmcvModelUploadListener(OnMMCVModelUploadListener listener) {

        if (imageProcessManager != null) {
            imageProcessManager.setMmcvModelUploadListener(listener);
        }
    }

    public void setOnBarenessCheckListener(OnBarenessCheckListener listener) {
        if (imageProcessManager != null) {
            imageProcessManager.setOnBarenessCheckListener(listener);
        }

    }

    public void setBarenessUploadListener(OnMMCVModelUploadListener listener) {
        if (imageProcessManager != null) {
            imageProcessManager.setBarenessUploadListener(listener);
        }
    }

    public void setDataRecycleModel(String path, String model, int recycleTimes) {
        if (path != null && model != null && imageProcessManager != null) {
            imageProcessManager.initDataRecycle(path, model, recycleTimes);
        }

    }

    public void setOnFirstFrameRenderedListener(OnFirstFrameRenderedListener listener) {
        this.onFirstFrameRenderedListener = listener;
    }

    public void setBarenessDetectModel(String modelPath) {
        this.barenessModelPath = modelPath;
    }

    public void setBarenessImagePath(String modelPath) {
        this.barenessImagePath = modelPath;
        if (imageProcessManager != null) {
            imageProcessManager.setBarenessUploadFilePath(barenessImagePath);
        }
    }

    public void setFaceDetectModelPath(List<String> faceDetectModelPath) {
        this.faceDetectModelPath = faceDetectModelPath;
        // Loading is deferred to the next detection in doFaceDetect, which needs exactly two
        // paths.
        isNeedLoadModel = true;
    }

    public void setEyeClassicSwitch(boolean eyeClassicSwitch) {
        this.isEyeClassicSwitch = eyeClassicSwitch;
    }

    public void setSegmentDetect(boolean open) {
    }

    public void setGestureDetector(Boolean mNeedGestureDetect) {
    }

    public void setRecoderSpeed(float mRecoderSpeed) {
        if (mrCoreParameters != null) {
            this.mrCoreParameters.recorderSpeed = mRecoderSpeed;
        }
    }

    public void setUseAdjustLight(boolean isAdjustLightOpen) {
        this.isAdjustLight = isAdjustLightOpen;
    }

    public void setUseDokiBeauty(boolean isUseDokiBeauty) {
        this.isUseDokiBeauty = isUseDokiBeauty;
    }


    private float[] transformLandMark104Points(float[] listLandMarks) {
        // Pushes contour points 0..17 away from the midpoint of points 0 and 18, changing the
        // array in place; x values are at [0..103] and y values at [104..207].
        if (listLandMarks == null || listLandMarks.length == 0) return listLandMarks;

        PointF outFirst = new PointF(listLandMarks[0], listLandMarks[104]);
        PointF outSecond = new PointF(listLandMarks[18], listLandMarks[104 + 18]);
        PointF centerPoint = new PointF((outFirst.x + outSecond.x) / 2, (outFirst.y + outSecond.y) / 2);
        float pScale = 0f;
        float pScaleMax = 0.12f;
        for (int i = 0; i < 18; i++) {
            PointF pt = new PointF(listLandMarks[i], listLandMarks[104 + i]);
            // Scale falls from 1.12 at point 0 to 1 at point 8, stays 1 for points 9 and 10, and
            // rises again to 1.105 at point 17.
            if (i < 9) {
                pScale = 1 + pScaleMax * (1 - i * 1f / 8);
            } else if (i > 9) {
                pScale = 1 + pScaleMax * (1 - (18 - i) * 1f / 8);
            } else {
                pScale = 1f;
            }
            // Each point moves along the line from the centre: new = centre + (point - centre) *
            // pScale, so pScale 1.12 moves it 12% further out.
            listLandMarks[i] = centerPoint.x * (1 - pScale) + pt.x * pScale;//new point.X
            listLandMarks[104 + i] = centerPoint.y * (1 - pScale) + pt.y * pScale;//new point.Y
        }
        return listLandMarks;
    }

    public void setNeedBodyWrap(boolean needBodyWrap) {
        this.needBodyWrap = needBodyWrap;
    }

    public void setBodyWarpWidth(float bodyWarpWidth) {
        this.bodyWarpWidth = bodyWarpWidth;
    }

    public void setBodyWarpScaleFactor(float bodyWarpScaleFactor) {
        this.bodyWarpScaleFactor = bodyWarpScaleFactor;
    }

    public void setBodyWarpLegsLength(float bodyWarpLegsLength) {
        this.bodyWarpLegsLength = bodyWarpLegsLength;
    }
}
