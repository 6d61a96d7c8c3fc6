/*
 * Runs a camera preview and recording pipeline. Camera NV21 frames arrive in onData and are posted
 * to a preview-processing handler thread, which can run face processing through VideoProcessor;
 * the frame is then staged in shared Y and UV buffers under mFrameSyncObject. A render thread
 * waits on those buffers, uploads them to CameraInputRender and draws to a screen EGL surface, and
 * while recording also to the encoder's input surface. syncObj guards the lifecycle flags and EGL
 * state that callers share with the render thread. The calls run in order prepare, startPreview,
 * startRecording, because recording needs the audio recorder that startPreview opens.
 */
package com.talvetra.moment;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.core.glcore.camera.ICamera;
import com.core.glcore.camera.MCamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.PacketData;
import com.core.glcore.config.Size;
import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.gl.EGL10Wrapper;
import com.core.glcore.util.CameraUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.*;
import com.talvetra.moment.mediautils.AudioRecorderWrapper;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.render.CameraInputRender;
import com.welnotec.videoprocessor.VideoParams;
import com.welnotec.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Once prepare registers this instance as the camera data callback, the camera hands each preview
 * frame to onData.
 */
public class VideoClientForKitkat extends VideoClient implements ICamera.ICameraDataCallback {

    private final String TAG = "VideoClient";

    MRCoreParameters mrCoreParameters;
    MRecorderActions.OnRecordStartListener mOnRecordingStartedListener;
    private MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener;
    private MRecorderActions.OnFacedetectedListener mOnFaceDetectedListener;
    MRecorderActions.OnErrorListener mOnErrorListener;
    private VideoClient$VisualSizeChangeListener visualSizeChangeListener;
    private MRecorderActions.OnTakePhotoListener takePhotoListener;


    /**
     * These codes are passed negated to OnErrorListener.onError, for example -303 when the camera
     * preview cannot start.
     */
    final int AUDIO_ERROR = 302;
    final int CAMERA_INIT_ERR = 303;
    final int IMAGE_RENDER_ERR = 305;
    /**
     * Threshold in the -1000..1000 focus-area space that needUpdateFocus applies to each edge and
     * to the width and height.
     */
    final int FOCUS_THRESHOLD = 150;
    SurfaceTexture mCameraTexture;
    protected Object mScreenTexture;
    /**
     * Guards lifecycle flags, EGL surfaces and filter switching. It is also the wait/notify
     * channel between stopRecording and the render thread when the codec surface is released.
     */
    final Object syncObj = new Object();
    /**
     * prepare waits on this until the render thread has set isRenderThreadInit.
     */
    final Object mInitSync = new Object();
    /**
     * Makes the recording-start thread and the audio recorder teardown in stopPreview run one
     * after the other.
     */
    final Object mCodecSyn = new Object();

    /**
     * Number of frames rendingImage skips after a successful switchCamera.
     */
    private final int LOST_FRAME_CNT_WHEN_SWITCH_CAMERA = 2;
    private long mSwitchCameraTime;    // 记录camera的时间

    ICamera mCamera;

    /**
     * Guards mFrameAvailable and the staging buffers. updateYuv produces into them and the render
     * thread consumes them.
     */
    final Object mFrameSyncObject = new Object();

    /**
     * The same byte count goes to the audio recorder and to the encoder's audio setup, so their
     * buffer sizes match.
     */
    int mAudiobufferSize = 1024;

    boolean isPreviewing = false;
    boolean isRecording = false;

    /**
     * switchFilterTo sets this and switchFilters clears it on the render thread.
     */
    boolean isSelecttingFilter = false;

    CameraInputRender mRender;
    /**
     * Set once encoding starts; initCodecRender builds the codec EGL surface on it.
     */
    Surface mVideoCodecSurface = null;

    MediaEncoderWrapper mMediaEncoder = null;
    AudioRecorderWrapper mAudioMediaRecord = null;
    String mMediaOutPath = null;
    private BasicFilter mSwitchFilter = null;
    private FaceDetectInterface mFaceDetectFilter = null;

    VideoProcessor mVideoProcessor;
    // Held while the preview thread uses the processor and while stopPreview releases it.
    private final Object videoProcessorObj = new Object();

    /**
     * prepare fills this with a sync-frame request, and rendingImage passes it to the encoder on
     * each codec frame when encoderGopMode is 1.
     */
    private Bundle syncFrameParams = new Bundle();
    /**
     * Direct staging buffers sized from the preview size on first use: the Y plane takes
     * width*height bytes and the UV plane half that, so 1280x720 gives 921600 and 460800 bytes.
     */
    ByteBuffer mYByteBuffer, mUVByteBufer;
    /**
     * Heap copies owned by the render thread, filled from the staging buffers so that
     * mFrameSyncObject is held only for the copy.
     */
    ByteBuffer mYTextureByteBuffer = null, mUVTextureByteBufer = null;

    /**
     * One-slot handoff flag: true means a staged frame is waiting for the render thread. New
     * camera frames are dropped until the render thread clears it.
     */
    Boolean mFrameAvailable = false;

    /**
     * Set by switchCamera and cleared by checkSwitchCameraLostFrame once the count runs down.
     */
    private Boolean mLostImageWhenSwithCamera = false;
    private int mLostImageCntWhenSwitchCamera = 2;


    private RenderThread mRenderThread = null;
    /**
     * The screen and codec surfaces are created with the dummy context's EGL context and are
     * released before it.
     */
    EGL10Wrapper mEGLScreen = null;
    EGL10Wrapper mDummyScreen = null;
    EGL10Wrapper mCodecScreen = null;


    /**
     * Created only after the camera preview starts successfully in startPreview; onData posts
     * frame work to its handler.
     */
    HandlerThread mPreviewDataProcessThread = null;
    Handler mPreviewProcessHandler = null;

    /**
     * Passes null to the superclass, then builds the camera and renderer from the given
     * parameters.
     */
    public VideoClientForKitkat(MRCoreParameters coreParameters) {
        super(null);
        initInternalParamter(coreParameters);
    }

    /**
     * Replaces the camera and renderer with new ones built from coreParameters and clears the
     * preview and recording flags.
     */
    @Override
    public void initInternalParamter(
            MRCoreParameters coreParameters) {
        mrCoreParameters = coreParameters;
        mCamera = new MCamera(mrCoreParameters);
        mRender = new CameraInputRender(mrCoreParameters);
        isPreviewing = false;
        isRecording = false;
    }

    /**
     * Detaches the frame callback first so no new frames are posted. Recording is stopped before
     * preview because stopRecording's wait is answered by the render thread, which stopPreview
     * ends. syncObj is held throughout, and wait releases it while it waits.
     */
    @Override
    public void release() {
        synchronized (syncObj) {
            if (mCamera != null) {
                mCamera.setCameraDataCallback(null);
                mCamera.stopPreview();
            }
            if (mRender != null) {
                stopRecording();
                stopPreview();
            }
        }
    }

    /**
     * Returns false without creating the render thread if the camera fails to prepare. Otherwise
     * it registers for frames, refocuses the centre, starts the render thread once and blocks
     * until that thread reports it is initialised, then derives the video size.
     */
    @Override
    public boolean prepare(int facing, MRConfig cameraParam) {
        synchronized (syncObj) {
            if (!mCamera.prepare(facing, cameraParam)) {
                Log4Cam.e("Camera prepare Failed!");
                return false;
            }
            mCamera.setCameraDataCallback(this);
            mFocusRect = new Rect();
            focusOnCenter();

            // create render thread
            if (mRenderThread == null) {
                // The flag is cleared for each new thread, since one that a stop ended has set it.
                isRenderThreadInit = false;
                mRenderThread = new RenderThread("RenderThread2");
                mRenderThread.start();
                // The render thread may signal before this lock is taken. The flag is checked
                // first so prepare does not wait for a notify that has already happened.
                synchronized (mInitSync) {
                    try {
                        if (isRenderThreadInit) {
                            mInitSync.notifyAll();
                        } else {
                            mInitSync.wait();
                        }
                    } catch (InterruptedException e) {
                        Log4Cam.e(e.getMessage());
                    }
                }
            }
            // The size from preview size, visual size and camera rotation becomes
            // videoWidth/videoHeight; updateVisualSize in startPreview and switchCamera later
            // overwrites these fields.
            Size rotateSize = CameraUtil.reScaleSize(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight),
                    new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight),
                    mCamera.getCameraRotation());

            mrCoreParameters.videoWidth = rotateSize.getWidth();
            mrCoreParameters.videoHeight = rotateSize.getHeight();
            mrCoreParameters.cameraDataRotation = mCamera.getCameraRotation();
            syncFrameParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);

            Log4Cam.d(TAG,Build.MODEL);
            return true;
        }
    }

    /**
     * Restarts the preview on the existing camera texture. On an exception or a false start it
     * reports -303 and returns false. On success it arms the two-frame drop in rendingImage, and
     * marks the switch so onData refocuses the centre after one second.
     */
    @Override
    public boolean switchCamera(int facing, MRConfig cameraParam){
        synchronized (syncObj){
            mCamera.switchCamera(facing, cameraParam);
            updateVisualSize();
            boolean previewing = false;
            try {
                previewing = mCamera.startPreview(mCameraTexture);
            }catch (Exception e){
                e.printStackTrace();
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);

                return false;
            }

            if(!previewing){
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);

                }
                return false;
            }

            mSwitchCameraTime = System.currentTimeMillis();
            isSwitched = true;
            mLostImageWhenSwithCamera = true;
            mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;
            return true;
        }
    }

    /**
     * Does nothing while already previewing. If the camera preview fails, it reports the error and
     * leaves isPreviewing false, so no processing thread or audio recorder exists and
     * startRecording will report an audio error.
     */
    @Override
    public void startPreview(Object screenTexture) {
        synchronized (syncObj) {
            if (! isPreviewing) {
                mScreenTexture = screenTexture;
                mCameraTexture = mRender.createTexture();
                updateVisualSize();
                boolean previewing = mCamera.startPreview(mCameraTexture);
                if(!previewing){
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                    }
                }else {
                    mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
                    mPreviewDataProcessThread.start();
                    mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());

                    int audioRecoderSampleRate = mrCoreParameters.audioRecoderSampleRate;
                    int audioRecoderChannelConfig = mrCoreParameters.audioRecoderChannelConfig;
                    int audioBitrate = mrCoreParameters.audioBitrate;
                    mAudioMediaRecord = new AudioRecorderWrapper();
                    // The 16 here matches the value startRecording passes to setAudioInfo,
                    // together with the same sample rate, channel config and buffer size.
                    mAudioMediaRecord.openRecorderDevice(audioRecoderSampleRate, 16, audioRecoderChannelConfig, mAudiobufferSize);
                    mAudioMediaRecord.startRecording();
                    // Set last, so the render thread builds the screen surface only after the
                    // screen texture and audio are ready.
                    isPreviewing = true;
                }
            }
        }

    }

    @Override
    public void stopPreview() {

        synchronized (syncObj) {
            if (isPreviewing) {
                if (mCamera != null)
                    mCamera.stopPreview();

                // Under mCodecSyn, so a recording start running now has set its audio callback
                // before the recorder goes, or sees it gone.
                synchronized (mCodecSyn) {
                    if (mAudioMediaRecord != null) {
                        mAudioMediaRecord.stopRecording();
                        mAudioMediaRecord.releaseRecoding();
                        mAudioMediaRecord = null;
                    }
                }

                if (mRenderThread != null) {
                    mRenderThread.quit();
                    mRenderThread = null;
                }

                if (mPreviewDataProcessThread != null) {
                    mPreviewDataProcessThread.quit();
                }

                // Without a screen texture, initScreenRender will not build a screen surface.
                mScreenTexture = null;
                isPreviewing = false;
                synchronized (videoProcessorObj) {
                    if (mVideoProcessor != null) {
                        mVideoProcessor.Release();
                        mVideoProcessor = null;
                    }
                }
            }
        }
    }

    /**
     * Needs the audio recorder opened by startPreview, and reports -302 if it is missing or its
     * capture check fails. The encoder is set up on a new thread, so this returns before recording
     * starts; the outcome arrives through OnRecordStartListener.
     */
    @Override
    public void startRecording() {
        if (mAudioMediaRecord != null) {
            if (!mAudioMediaRecord.checkAudioCaptureStatus()) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
                }
            }else {
                new Thread(new Runnable() {
                    @Override
                    @RequiresApi(api = 16)
                    public void run() {
                        synchronized (mCodecSyn) {
                            // A start that runs while already recording does nothing.
                            if (!isRecording) {
                                int videoWidth = mrCoreParameters.encodeWidth;
                                int videoHeight = mrCoreParameters.encodeHeight;
                                int videoFPS = mrCoreParameters.videoFPS;
                                int videoBitrate = mrCoreParameters.videoBitrate;
                                int videoRot = mrCoreParameters.videoRotation;
                                float recSpeed = mrCoreParameters.recorderSpeed;

                                int audioSampleRate = mrCoreParameters.audioRecoderSampleRate;
                                int audioChannelConfig = mrCoreParameters.audioRecoderChannelConfig;
                                int audioBitrate = mrCoreParameters.audioBitrate;

                                // In GOP mode 0 the configured FPS is used, or 30 when it is 0.
                                // Otherwise the measured render FPS is used with a floor of 10, so
                                // 7 gives 10 and 24 gives 24.
                                int realFPS = 0;
                                if (mrCoreParameters.encoderGopMode == 0){
                                    realFPS = videoFPS ==0 ? 30 : videoFPS;
                                }else {
                                    realFPS = mRenderFPS >= 10 ? mRenderFPS : 10;
                                }

                                mMediaEncoder = new MediaEncoderWrapper();
                                mMediaEncoder.setOutputFilePath(mMediaOutPath);
                                mMediaEncoder.setRecorderSpeed(recSpeed);
                                // The surface source type means video frames reach the encoder by
                                // the render thread drawing into its input surface, not by
                                // buffers.
                                mMediaEncoder.setVideoInfo(videoWidth, videoHeight, realFPS,
                                                videoBitrate, 1, videoRot, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);
                                mMediaEncoder.setAudioInfo(audioSampleRate, 16, audioChannelConfig,
                                                audioBitrate, mAudiobufferSize);

                                // On failure the encoder is stopped and dropped, the listener gets
                                // false and isRecording stays false.
                                if (! mMediaEncoder.startEncoding()) {
                                    Log4Cam.e(TAG, "Start encoding error !");
                                    mMediaEncoder.stopEncoding();
                                    mMediaEncoder = null;
                                    if (mOnRecordingStartedListener != null)
                                        mOnRecordingStartedListener.onRecordStarted(false);
                                } else {
                                    mVideoCodecSurface = mMediaEncoder.getVideoCodecSurface();
                                    if (mAudioMediaRecord != null) {
                                        // Audio packets go from the recorder callback straight
                                        // into the encoder. The null check covers stopRecording
                                        // clearing mMediaEncoder while packets are still arriving.
                                        mAudioMediaRecord.setOnFrameAvailabelCallback(new com.talvetra.moment.mediautils.AudioRecorderWrapper.OnAudioFrameAvailabel() {
                                            @Override
                                            public void onAudioFrameAvailable(PacketData packetData) {
                                                if (mMediaEncoder != null) {
                                                    mMediaEncoder.feedingAudioData(packetData);
                                                }
                                            }
                                        });
                                    }
                                    if (mOnRecordingStartedListener != null)
                                        mOnRecordingStartedListener.onRecordStarted(true);
                                    // Set after the codec surface exists; on its next loop the
                                    // render thread sees the flag and creates the codec EGL
                                    // surface.
                                    isRecording = true;
                                    recordStartTime = SystemClock.uptimeMillis();
                                }
                            }
                        }
                    }
                }).start();
            }
        } else {
            if (mOnErrorListener != null)
                mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
        }
    }

     /**
      * Uptime in milliseconds when encoding started, used for the fragment duration.
      */
     long recordStartTime;

    /**
     * Returns null when not recording. It clears isRecording, then waits up to 200 ms on syncObj,
     * which releases the lock, so the render thread can drop the codec surface and notify. The
     * audio callback is detached before the encoder stops.
     */
    @Override
    public VideoFragment stopRecording() {
        synchronized (syncObj) {
            try {
                if (!isRecording)
                    return null;
                isRecording = false;
                syncObj.wait(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mAudioMediaRecord != null)
                mAudioMediaRecord.setOnFrameAvailabelCallback(null);
            if (mMediaEncoder != null) {
                mMediaEncoder.stopEncoding();
                mMediaEncoder = null;
            }
            if (mOnRecordingStoppedListener != null)
                mOnRecordingStoppedListener.onRecordStopped();
        }
        VideoFragment videoFragment=new VideoFragment();
        videoFragment.setVideoPath(mMediaOutPath);
        // For a start at uptime 5000 ms and this line at 12500 ms, the duration is 7500 ms.
        videoFragment.setDuration(SystemClock.uptimeMillis() - recordStartTime);
        return videoFragment;
    }

    @Override
    public void setFaceEyeScale(float faceEyeScale) {
        mFaceEyeScale = faceEyeScale;
    }

    @Override
    public void setWarpFaceType(int warpType){
        // Type 1 is stored as 9; any other value, such as 2, is stored unchanged.
        mAwlFaceType = warpType == 1 ? 9 : warpType;
    }

    @Override
    public void setFaceThinScale(float faceThinScale) {
        mFaceThinScale = faceThinScale;
    }

    @Override
    public void setDoFaceDetected(boolean enabled) {
        mDofaceDetect = enabled;
    }

    @Override
    public void setAdjustBrightnessInterval(int interval) {
        // Negative intervals are ignored; 0 turns face-based focusing off in adjustBrightness.
        if (interval >= 0)
            mAdjustBrightnessInterval = interval;
    }

    float mFaceThinScale = 0.0f;
    float mFaceEyeScale = 0.0f;
    int mAwlFaceType = 1;
    boolean mDofaceDetect = false;
    private int mFaceBeautiful = 0;

    /**
     * Start of the current camera-FPS window in ms, where 0 means no window has started; the next
     * field counts onData calls in that window.
     */
    private long lastCamDataGet = 0;
    private int totalCamDataGet = 0;
    private int totalLagDataGet = 0;
    /**
     * Runs on the camera callback thread. It updates camera FPS, refocuses the centre one second
     * after a switch, and posts the frame work to the processing handler so the camera thread is
     * not held.
     */
    @Override
    public void onData(final byte[] data) {
        //FPS set
        totalCamDataGet++;
        // Once more than 1000 ms have passed since the window start, the count (for example 25)
        // becomes mCameraFPS and the window restarts at this frame.
        if (lastCamDataGet != 0 && (System.currentTimeMillis() - lastCamDataGet > 1000)) {
            mCameraFPS = totalCamDataGet;
            isCameraGopBegin = true;
            totalCamDataGet = 0;
            lastCamDataGet = 0;
        }

        //if swith camera delay
        if (System.currentTimeMillis() - mSwitchCameraTime > 1000 && isSwitched) {
            isSwitched = false;
            isFocusOnCenter = false;
            focusOnCenter();
        }
        if (isCameraGopBegin)
        {
            lastCamDataGet = System.currentTimeMillis();
            isCameraGopBegin = false;
        }

        // The handler exists only after a successful startPreview.
        if(mPreviewDataProcessThread != null && mPreviewProcessHandler != null)
        {
            mPreviewProcessHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked without the lock to skip work early; updateYuv checks again under
                    // mFrameSyncObject.
                    if (!mFrameAvailable && data != null) {
                        if (checkParameterListener != null) {
                            checkParameterListener.onParameterChanged();
                        }
                        // detect
                        if (mDofaceDetect) {
                            // The face path fills frame and parameter structures for
                            // VideoProcessor from the NV21 preview frame.
                            long startProcessTime = System.currentTimeMillis();
                            MMFrameInfo frameInfo = new MMFrameInfo();
                            MMParamsInfo paramsInfo = new MMParamsInfo();
                            MMCVInfo videoInfo = new MMCVInfo();
                            frameInfo.setFormat(ImageFormat.NV21);
                            frameInfo.setWidth(mrCoreParameters.previewVideoWidth);
                            frameInfo.setHeight(mrCoreParameters.previewVideoHeight);
                            frameInfo.setDataPtr(ByteBuffer.wrap(data).array());
                            frameInfo.setDataLen(data.length);

                            // With videoRotation 0 the camera rotation is used; otherwise the
                            // value is 270 - videoRotation, so 90 gives 180.
                            paramsInfo.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
                            paramsInfo.setRestoreDegree(mCamera.getCameraRotation());
                            paramsInfo.setFlipedShow(mCamera.isFront() ? true : false);
                            paramsInfo.setBeautySwitch(true);
                            paramsInfo.setSkinSwitch(true);
                            paramsInfo.setWarpType(mAwlFaceType);
                            paramsInfo.setWarpLevel1(mFaceThinScale);
                            paramsInfo.setWarpLevel2(mFaceEyeScale);

                            // The processor is created on the first face-detect frame. It is used
                            // under the same lock stopPreview uses to release it.
                            synchronized (videoProcessorObj) {
                                if (mVideoProcessor == null) {
                                    mVideoProcessor = new VideoProcessor();
                                }
                                mVideoProcessor.ProcessFrame(frameInfo.getFrame(), (VideoParams) paramsInfo.getParams(), videoInfo.getVideoInfo());
                            }
                            long videoProcessTime = System.currentTimeMillis() - startProcessTime;

                            videoInfo.setFrontCamera(mCamera.isFront());
                            videoInfo.setCameraDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
                            paramsInfo.setRestoreDegree(mCamera.getCameraRotation());
                            videoInfo.setFrameData(data);
                            videoInfo.setWidth(mrCoreParameters.previewVideoWidth);
                            videoInfo.setHeight(mrCoreParameters.previewVideoHeight);

                            // Face results drive the listener and focus, then the frame is staged
                            // together with them for the face filter.
                            adjustBrightness(videoInfo);
                            updateYuv(data, videoInfo);
                            long end = System.currentTimeMillis();
                            long updateYuvTime = end - startProcessTime;
                        } else {
                            // Without face detection only the size, rotation and facing travel
                            // with the frame.
                            MMCVInfo videoInfo = new MMCVInfo();
                            videoInfo.setWidth(mrCoreParameters.previewVideoWidth);
                            videoInfo.setHeight(mrCoreParameters.previewVideoHeight);
                            videoInfo.setFrameData(data);
                            videoInfo.width = mrCoreParameters.previewVideoWidth;
                            videoInfo.height = mrCoreParameters.previewVideoHeight;
                            videoInfo.setCameraDegree(mCamera.getCameraRotation());
                            videoInfo.setFrontCamera(mCamera.isFront());
                            long start = System.currentTimeMillis();
                            updateYuv(data, videoInfo);
                        }
                    }
                }
            });
        }

    }


    /**
     * Number of frames with a face between face-focus requests; 0 disables them.
     */
    private int mAdjustBrightnessInterval = 0;
    /**
     * Consecutive faceless frames after which the front camera refocuses the centre.
     */
    private int mNoFaceInterval = 100;
    /**
     * Stops focusOnCenter from repeating; switchCamera handling in onData and resetCamera clear
     * it.
     */
    public boolean isFocusOnCenter = false;
    private boolean isSwitched = false;
    /**
     * Reports face presence to the listener and steers focus. With a face it focuses on the first
     * face every interval frames; after enough faceless frames it recentres the front camera.
     */
    final void adjustBrightness(final MMCVInfo mmcvInfo) {
        if (mmcvInfo == null) return;
        if (mOnFaceDetectedListener != null) {
            if (mmcvInfo != null) {
                boolean hasFace = mmcvInfo.getMaxFaceCnt() == 0 ? false : true;
                mOnFaceDetectedListener.onFaceDetected(hasFace);
            }
        }
        if (mmcvInfo.getMaxFaceCnt() > 0) {
            // an interval of 0 leaves focusing on faces off
            if (mAdjustBrightnessInterval > 0 && mFaceDetectTimes % mAdjustBrightnessInterval == 0) {
                mFaceDetectTimes = 0;
                if (mmcvInfo != null && mmcvInfo.height > 0 && mmcvInfo.width > 0) {
                    float expand = 1.0f;
                    // The face rect is read as x, y, width, height and turned into corner
                    // coordinates.
                    float[] rect =  mmcvInfo.getFaceAttributeInfo(0).getOrigFaceRect();
                    focusOnFace(mmcvInfo.width, mmcvInfo.height, rect[0], rect[1], rect[0]+rect[2], rect[1]+rect[3], expand);
                }
            }
            mFaceDetectTimes++;
            mNoFaceTimes = 0;
        } else {
            mNoFaceTimes++;
            // Uses == and resets to 0, so it fires once per 100 faceless frames. The counter
            // resets even on the back camera, where nothing is focused.
            if (mNoFaceTimes == mNoFaceInterval) {
                mNoFaceTimes = 0;
                if (isFrontCamera())
                    focusOnCenter();
            }
        }
    }

    private int mFaceDetectTimes = 0;
    private int mNoFaceTimes = 0;
    /**
     * Clamps the box into the frame, then maps each coordinate into the -1000..1000 focus space
     * with 2000*v/size - 1000. For width 1280, left 320 maps to -500 and right 960 to 500.
     */
    private void focusOnFace(float width, float height, float left, float top, float right, float bottom, float expand) {
        if (left <= 0) {
            left = 0;
        }

        if (top <= 0) {
            top = 0;
        }

        if (right > width) {
            right = width;
        }

        if (bottom > height) {
            bottom = height;
        }

        Rect rect = new Rect((int) (2000 * left / width - 1000),
                (int) (2000 * top / height - 1000),
                (int) (2000 * right / width - 1000),
                (int) (2000 * bottom / height - 1000));

        focusOnRect(rect, null);
    }

    /**
     * Clamps left/right to the height and top/bottom to the width, swapping axes for a rotated
     * frame, mirrors them for the front camera, and maps to -1000..1000. For the back camera with
     * width 720, height 1280, left 640, top 360 the result starts at (0, 0).
     */
    private Rect calculateTapArea(float width, float height, float left, float top, float right, float bottom, float expandRatio) {
        left = clamp((int) left, 0, (int) height);
        top = clamp((int) top, 0, (int) width);
        right = clamp((int) right, 0, (int) height);
        bottom = clamp((int) bottom, 0, (int) width);

        int flipLeft = 0;
        int flipTop = 0;
        int flipRight = 0;
        int flipBottom = 0;
        // front camera
        if (isFrontCamera()) {
            flipLeft = (int) (width - bottom);
            flipTop = (int) (height - right);
            flipRight = (int) (width - top);
            flipBottom = (int) (height - left);
        }else {
            flipLeft = (int) top;
            flipTop = (int) left;
            flipRight = (int) bottom;
            flipBottom = (int) right;
        }

        Rect rect = new Rect((int) (2000 * flipLeft / width - 1000),
                (int) (2000 * flipTop / height - 1000),
                (int) (2000 * flipRight / width - 1000),
                (int) (2000 * flipBottom / height - 1000));
        return rect;
    }

    /**
     * The max bound is tested first, so when min exceeds max the result is max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }


    /**
     * Face results reach the selected filter only when it implements FaceDetectInterface.
     */
    private void updateMMcvInfo(MMCVInfo videoInfo) {
        if (mFaceDetectFilter != null) {
            mFaceDetectFilter.setMMCVInfo(videoInfo);

        }
    }

    /**
     * Copies the NV21 frame into the Y plane (first width*height bytes) and the interleaved chroma
     * plane (the next half of that). Positions are rewound so the render thread reads from the
     * start. For 640x480 that is 307200 Y bytes and 153600 chroma bytes starting at offset 307200.
     */
    final void updateYuv(byte[] nv21, MMCVInfo videoInfo) {
            synchronized (mFrameSyncObject) {
                // If the render thread has not consumed the previous frame, this frame is dropped.
                if (!mFrameAvailable && nv21 != null) {
                    int yuvLen = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
                    if (mYByteBuffer == null) {
                        mYByteBuffer = ByteBuffer.allocateDirect(yuvLen);
                    }
                    if (mUVByteBufer == null) {
                        mUVByteBufer = ByteBuffer.allocateDirect(yuvLen / 2);
                    }
                    mYByteBuffer.clear();
                    mUVByteBufer.clear();

                    mYByteBuffer.position(0);
                    mUVByteBufer.position(0);
                    mYByteBuffer.put(nv21, 0, yuvLen);
                    mUVByteBufer.put(nv21, yuvLen, yuvLen / 2);

                    mYByteBuffer.position(0);
                    mUVByteBufer.position(0);
                    mFrameAvailable = true;

                    if (videoInfo != null) {
                        // Face info is published under the same lock as the pixels, so the filter
                        // sees data for the same frame.
                        updateMMcvInfo(videoInfo);
                    }
                    // Wakes the render thread, which may be in a timed wait on this object.
                    mFrameSyncObject.notifyAll();
                }
            }
    }

    @Override
    public void setOnRecordingStartedListener(MRecorderActions.OnRecordStartListener listener) {
        // Set under syncObj, the lock that stopRecording holds when it calls this listener.
        synchronized (syncObj) {
            mOnRecordingStartedListener = listener;
        }
    }

    @Override
    public void setOnRecordingStopedListener(MRecorderActions.OnRecordStoppedListener listener) {
        synchronized (syncObj) {
            mOnRecordingStoppedListener = listener;
        }
    }

    @Override
    public void setOnerrorListener(MRecorderActions.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Keeps the new filter as the face filter only if it implements FaceDetectInterface, otherwise
     * clears it. The filter itself is applied by the render thread between frames.
     */
    @Override
    public void selectFilter(BasicFilter target) {
        synchronized (syncObj) {
            if (target instanceof FaceDetectInterface)
                mFaceDetectFilter = (FaceDetectInterface) target;
            else
                mFaceDetectFilter = null;
            switchFilterTo(target);
        }
    }

    /**
     * Only records the request, so if several calls come before the render thread acts, the last
     * one wins.
     */
    private void switchFilterTo(BasicFilter filter) {
        synchronized (syncObj) {
            mSwitchFilter = filter;
            isSelecttingFilter = true;
        }
    }

    /**
     * Called from the render loop with syncObj held. The flag is cleared even when no filter is
     * pending.
     */
    final void switchFilters() {
        synchronized (syncObj) {
            if (mRender != null && mSwitchFilter != null)
                mRender.selectFilter(mSwitchFilter);
            isSelecttingFilter = false;
        }
    }

    /**
     * The dummy EGL is built first so the screen surface can use its context. The screen surface
     * is built only when a screen texture is set. Each loop calls this, and it does nothing once
     * both exist.
     */
    final void initScreenRender() {
        if (mDummyScreen == null) {
            mDummyScreen = new EGL10Wrapper();
            mDummyScreen.createDummyScreenEgl();
        }
        if (mEGLScreen == null && mDummyScreen != null && mScreenTexture != null) {
            mEGLScreen = new EGL10Wrapper();
            mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);
        }
    }

    /**
     * Needs the dummy context and the encoder's input surface, so it waits until both exist.
     */
    final void initCodecRender() {

        if (mDummyScreen != null && mCodecScreen == null && mVideoCodecSurface != null) {
            mCodecScreen = new EGL10Wrapper();
            mCodecScreen.createMediaCodecEgl(mDummyScreen.mEGLContext, mVideoCodecSurface);
        }
    }

    /**
     * Returns true for the next LOST_FRAME_CNT frames after a switch; with a count of 2 that is
     * true, true, then false.
     */
    @Override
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
     * Measures render FPS the same way onData measures camera FPS. It draws to the screen unless a
     * snapshot has paused it, then draws to the codec surface while one exists. Throwables from
     * drawing are caught here and go no further.
     */
    @Override
    void rendingImage(){

        if (checkSwitchCameraLostFrame()) return;
        totalRenderDataGet++;
        if (lastRenderDataGet != 0 && (System.currentTimeMillis() - lastRenderDataGet > 1000)) {
            mRenderFPS = totalRenderDataGet;
            isRenderGopBegin = true;
            totalRenderDataGet = 0;
            lastRenderDataGet = 0;
        }

        if (isRenderGopBegin) {
            lastRenderDataGet = System.currentTimeMillis();
            isRenderGopBegin = false;
        }

        long t1 = System.currentTimeMillis();
        try {
            if (mEGLScreen != null && !renderNeedPause) {
                mEGLScreen.makeCurrent();
                mRender.drawFrame(0);
                // Taken after drawing and before the swap, so the bitmap holds the frame just
                // drawn.
                snapPicture();
                mEGLScreen.swapBuffer();
            }
            long t2 = System.currentTimeMillis();

            if (mCodecScreen != null) {
                // In GOP mode 1 a sync frame is requested before every codec frame.
                if (mrCoreParameters.encoderGopMode==1) {
                    mMediaEncoder.setParams(syncFrameParams);
                }
                mCodecScreen.makeCurrent();
                mRender.drawCodecFrame();
                mCodecScreen.swapBuffer();
            }
            long t3 = System.currentTimeMillis();
        } catch (Throwable e) {
        }
    }

    /**
     * The dummy surface is released last because the other two use its context.
     */
    final void releaseEgl(){

        try{
            if(mEGLScreen != null) {
                mEGLScreen.releaseEgl();
                mEGLScreen = null;
            }
            if(mCodecScreen != null) {
                mCodecScreen.releaseEgl();
                mCodecScreen = null;
            }
            if(mDummyScreen != null) {
                mDummyScreen.releaseEgl();
                mDummyScreen = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void setVisualSizeChangeListener(VideoClient$VisualSizeChangeListener listener){
        visualSizeChangeListener = listener;
    }

    @Override
    public void setMediaOutputPath(String path){
        mMediaOutPath = path;
    }

    @Override
    public String getMediaOutPath(){
        return mMediaOutPath;
    }

    /**
     * Stores 1 for input 1 and 0 for any other value.
     */
    @Override
    public void setFaceBeautiful(int beautiful){
        if(beautiful == 1) {
            mFaceBeautiful = 1;
        } else{
            mFaceBeautiful = 0;
        }
    }

    @Override
    public boolean isFrontCamera() {
        return mCamera.isFront();
    }


    /**
     * Unlike selectFilter, this keeps the previous face filter when the new one is not a
     * FaceDetectInterface.
     */
    @Override
    public void selectDetectFilter(BasicFilter filter) {
        if (filter instanceof FaceDetectInterface) {
            mFaceDetectFilter = (FaceDetectInterface)filter;
        }
        switchFilterTo(filter);
    }

    @Override
    public void addFilterToDestroy(BasicFilter filter) {
        mRender.addFilterToDestroy(filter);
    }


    /**
     * Last area sent to the camera; prepare replaces it with an empty rect.
     */
    private Rect mFocusRect = new Rect(0, 0, 0, 0);

    /**
     * The back camera refocuses on every call. The front camera refocuses only when the area
     * differs from the last one by more than FOCUS_THRESHOLD.
     */
    @Override
    public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            if (needUpdateFocus(mFocusRect, rect) || !isFrontCamera()) {
                mFocusRect.set(rect);
                mCamera.focusOnRect(mFocusRect, callback);
            }
        }
    }

    /**
     * Old (-100,-100,100,100) against new (-50,-50,150,150) differs by 50 on every edge and 0 in
     * size, so the result is false.
     */
    private boolean needUpdateFocus(Rect oldRect, Rect newRect) {
        float oldWidth = (float) oldRect.width();
        float oldHeigh = (float) oldRect.height();
        float newWidth = (float) newRect.width();
        float newHeigh = (float) newRect.height();

        if (Math.abs(newWidth - oldWidth) > FOCUS_THRESHOLD || Math.abs(newHeigh - oldHeigh) > FOCUS_THRESHOLD ||
                Math.abs(oldRect.left - newRect.left) > FOCUS_THRESHOLD || Math.abs(oldRect.right - newRect.right) > FOCUS_THRESHOLD ||
                Math.abs(oldRect.top - newRect.top) > FOCUS_THRESHOLD || Math.abs(oldRect.bottom - newRect.bottom) > FOCUS_THRESHOLD)
            return true;
        return false;
    }

    /**
     * A 200x200 area at the middle of the -1000..1000 space, a tenth of each axis.
     */
    private void focusOnCenter() {
        if (mCamera != null && !isFocusOnCenter) {
            //focus on center
            Rect rect = new Rect(-100, -100, 100, 100);
            focusOnRect(rect, null);
            isFocusOnCenter = true;
        }
    }

    @Override
    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        if (mCamera != null)
            mCamera.setOnCameraSetListener(listener);
    }

    /**
     * Recomputes the video size from the preview size, camera rotation and visual size, stores it,
     * tells the listener and resizes the renderer to match the current facing.
     */
    @Override
    public Size updateVisualSize() {
        synchronized (syncObj) {
            Size original = CameraUtil.rescalAspectRatio(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight),
                    mCamera.getCameraRotation(),
                    new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight));
            mrCoreParameters.videoWidth = original.getWidth();
            mrCoreParameters.videoHeight = original.getHeight();

            if (visualSizeChangeListener != null) {
                visualSizeChangeListener.onVisualSizeChanged(original.getWidth(), original.getHeight());
            }

            mRender.updateRenderSize(original, mCamera.isFront(), mCamera.getCameraRotation());

            return original;
        }
    }

    private boolean drawPointerDebug = false;

    @Override
    public void setDrawPointerDebug(boolean enabled) {
        drawPointerDebug = enabled;
    }


    /**
     * Set by the render thread after renderer setup whether it succeeded or not, so prepare is
     * never left waiting.
     */
    boolean isRenderThreadInit = false;
    class RenderThread extends Thread {
        /**
         * Read when the thread is constructed. It bounds each wait for a frame so the exit flag
         * and state changes are seen even with no frames.
         */
        private final int TIMEOUT_MS = mrCoreParameters.threadPauseTimeForData;
        private boolean mThNeedExit = false;

        public RenderThread(String name) {
            super(name);
        }

        /**
         * Only sets the flag under syncObj; the loop ends after its current iteration.
         */
        public void quit() {
            synchronized (syncObj) {
                mThNeedExit = true;
            }
        }

        /**
         * Prepares the renderer on this thread, where it then renders, and signals init either
         * way. On failure it returns without entering the loop.
         */
        @Override
        public void run() {
            if (!mRender.prepare(null, null)) {
                Log4Cam.e("Render prepare failed!");
                synchronized (mInitSync) {
                    isRenderThreadInit = true;
                    mInitSync.notifyAll();
                }
                return;
            } else {
                synchronized (mInitSync) {
                    isRenderThreadInit = true;
                    mInitSync.notifyAll();
                }
            }

            // Each pass syncs EGL surfaces and the filter with the current state under syncObj,
            // waits for a staged frame, copies and uploads it, then draws.
            do {
                synchronized (syncObj) {
                    if (isPreviewing) {
                        try {
                            initScreenRender();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try{
                                if(mDummyScreen != null){
                                    mDummyScreen.releaseEgl();
                                    mDummyScreen = null;
                                }
                                if(mEGLScreen != null) {
                                    mEGLScreen.releaseEgl();
                                    mEGLScreen = null;
                                }
                            }catch (Exception err){
                                err.printStackTrace();
                                mEGLScreen = null;
                                mDummyScreen = null;
                            }
                        }
                    }

                    // The codec surface exists only while recording. Releasing it wakes
                    // stopRecording's wait so the encoder stops after drawing into it has ended.
                    if (isRecording)
                        initCodecRender();
                    else {
                        if (mCodecScreen != null) {
                            mCodecScreen.releaseEgl();
                            mCodecScreen = null;
                            syncObj.notifyAll();
                        }
                    }

                    if (isSelecttingFilter)
                        switchFilters();
                }

                synchronized (mFrameSyncObject) {
                    if (!mFrameAvailable) {
                        try {
                            mFrameSyncObject.wait(TIMEOUT_MS);
                        } catch (InterruptedException e) {

                        }
                    }

                    // In a do-while, continue goes to the exit test, so a timeout still lets quit
                    // take effect.
                    if (!mFrameAvailable)
                        continue;

                    int yuvLen = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
                    if (mYTextureByteBuffer == null && yuvLen > 0)
                        mYTextureByteBuffer = ByteBuffer.allocate(yuvLen);
                    if (mUVTextureByteBufer == null && yuvLen > 0)
                        mUVTextureByteBufer = ByteBuffer.allocate(yuvLen / 2);

                    // Each put reads the staging buffer from position 0 to its limit, so the whole
                    // plane is copied.
                    if (mYByteBuffer != null && mYTextureByteBuffer != null) {
                        mYTextureByteBuffer.position(0);
                        mYTextureByteBuffer.put(mYByteBuffer);
                    }
                    if (mUVByteBufer != null && mUVTextureByteBufer != null) {
                        mUVTextureByteBufer.position(0);
                        mUVTextureByteBufer.put(mUVByteBufer);
                    }

                    // With a zero preview size no texture buffers exist, so the frame is not
                    // uploaded.
                    if (mUVTextureByteBufer != null && mYTextureByteBuffer != null) {
                        mYTextureByteBuffer.position(0);
                        mUVTextureByteBufer.position(0);
                        mRender.updatePipLine(mYTextureByteBuffer, mUVTextureByteBufer);
                    }
                    // Frees the slot so the next camera frame can be staged.
                    mFrameAvailable = false;
                }

                // Drawing happens outside mFrameSyncObject, so the processing thread can stage the
                // next frame at the same time.
                try {
                    rendingImage();
                } catch (Exception e) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(null, -IMAGE_RENDER_ERR, 0);
                    }
                }
            } while (!mThNeedExit);
            // Renderer and EGL are released on this thread after the loop ends.
            mRender.release();
            releaseEgl();

        }
    }

    @Override
    public int getCameraFPS() {
        return mCameraFPS;
    }

    @Override
    public int getRenderFPS() {
        return mRenderFPS;
    }

    /**
     * Called on the processing thread before each frame that is handled.
     */
    VideoClient$OnParameterChangedListener checkParameterListener;

    public void setCheckParameterListener(VideoClient$OnParameterChangedListener checkParameterListener) {
        this.checkParameterListener = checkParameterListener;
    }

    @Override
    public void setOnFaceDetectedListener(MRecorderActions.OnFacedetectedListener listener) {
        mOnFaceDetectedListener = listener;
    }

    /**
     * Both FPS values start at 20 until the first one-second window is measured.
     */
    private int mCameraFPS = 20;
    int mRenderFPS = 20;

    private boolean isRenderGopBegin = true;
    private boolean isCameraGopBegin = true;

    private int totalRenderDataGet;
    private long lastRenderDataGet = 0;
    /**
     * Restarts the preview on the existing camera texture and re-arms centre focus before checking
     * whether the preview started. A failure is reported as -303.
     */
    @Override
    public boolean resetCamera(int facing, MRConfig cameraParam) {
        synchronized (syncObj){
            mCamera.resetCamera(facing, cameraParam);
            boolean previewing =  mCamera.startPreview(mCameraTexture);
            isFocusOnCenter = false;
            focusOnCenter();
            if(!previewing){
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);

                }
                return false;
            }
            return true;
        }
    }

    private boolean renderNeedPause = false;


    /**
     * Replaces any existing file with a JPEG at quality 90. A null path or bitmap throws, and the
     * caller receives it.
     */
    private void saveBitmap(Bitmap bitmap, String path) throws IOException {
            try {
                if (path == null || bitmap == null)
                {
                    throw new NullPointerException("Bitmap or path is null");
                }
                File file = new File(path);
                if (file.exists())
                {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Reports 0 with no error on success, or -1 with the exception.
     */
    final void saveSnapPicture(Bitmap bitmap, String snapPicturePath) {
        try {
            saveBitmap(bitmap, snapPicturePath);
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhotoComplete(0, null);
            }
        } catch (Exception e) {
            if (takePhotoListener != null) {
                takePhotoListener.onTakePhotoComplete(-1, e);
            }
        }
    }

    /**
     * Set by snapPicture(path) and used once on the render thread after the next screen draw.
     */
    private boolean needSnapPicture = false;
    String snapPicturePath = null;
    /**
     * Screen drawing pauses from capture until the helper thread clears renderNeedPause.
     */
    private void snapPicture() {
        if (needSnapPicture) {
            try {
                renderNeedPause = true;
                final Bitmap bitmap = mRender.snapPicture(mrCoreParameters.videoRotation);
                // The picture is handed on off the render thread so drawing is not held up by it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawing resumes once the picture is taken, so later requests are served.
                        renderNeedPause = false;
                        // A request from snapPictureWithResetPause hands the bitmap to the new
                        // take-photo listener, as in VideoClient.
                        if (resetNeedSnapPicture) {
                            resetNeedSnapPicture = false;
                            if (newTakePhotoListener != null) {
                                newTakePhotoListener.onTakePhotoComplete(bitmap);
                            }
                        } else {
                            saveSnapPicture(bitmap, snapPicturePath);
                        }
                    }
                }).start();
            }catch (Exception e){
                renderNeedPause = false;
                if (takePhotoListener != null) {
                    takePhotoListener.onTakePhotoComplete(-1, e);
                }
            }
            // Cleared whether or not the capture worked, so each request gets one attempt.
            needSnapPicture = false;
        }
    }

    /**
     * Stores the path, asks the camera to take a picture and flags a capture from the next
     * rendered frame.
     */
    @Override
    public void snapPicture(final String path) {
        snapPicturePath = path;

        if (mCamera != null) {
            mCamera.takePicture(null);
        }
        needSnapPicture = true;
    }

    @Override
    public void setTakePhotoListener(MRecorderActions.OnTakePhotoListener listener) {
        takePhotoListener = listener;
    }

    @Override
    public boolean isSupportFlashOnMode() {
        // Without a camera, both flash queries return false.
        return mCamera != null ? mCamera.isSupportFlashOnMode() : false;
    }

    @Override
    public boolean isSupportFlashAutoMode() {
        return mCamera != null ? mCamera.isSupportFlashAutoMode() : false;
    }

    @Override
    public void setFlashMode(String mode) {
        if (mCamera != null) {
            mCamera.setFlashMode(mode);
        }
    }
}
