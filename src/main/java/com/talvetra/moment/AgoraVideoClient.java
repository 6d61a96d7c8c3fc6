/*
 * Drives a camera preview through OpenGL and also hands each rendered frame to an external SDK,
 * either as a texture callback or by drawing into an SDK-supplied surface. The camera texture and
 * preview surface are set up in startPreview. Each frame then goes through rendingImage, which
 * draws offscreen first, then to the preview surface, then to the SDK surface. Surface swaps
 * requested from other threads are only recorded under syncObj and are applied on the render
 * thread by updateEglScreen. Pausing takes mPauseSync, the same lock held across drawing, so pause
 * waits for an in-progress frame to finish.
 */
package com.talvetra.moment;

import android.os.Handler;
import android.os.HandlerThread;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.CameraUtil;
import com.talvetra.moment.recorder.AgoraRecorder.RenderTextureListener;
import com.talvetra.moment.render.AgoraCameraRender;

public class AgoraVideoClient extends VideoClient {

    //是否需要更新Surface，渲染线程
    private boolean mNeedUpdateSurface = false;
    /**
     * Guarded by mPauseSync; while true, the preview surface is not drawn, but the offscreen and
     * SDK surfaces still are.
     */
    private boolean mNeedPause = false;
    private Object mPauseSync = new Object();

    // 截取视频帧纹理，使用第三方SDK时使用
    private RenderTextureListener mRenderTextureListener;
    private AgoraCameraRender mAgroaRender;

    /**
     * Number of frames dropped after a camera switch, copied into the base class counter by
     * switchCamera.
     */
    private final int LostFRameNumWhenSwitch = 4;


    public void setRenderTextureListener(RenderTextureListener mRenderTextureListener) {
        this.mRenderTextureListener = mRenderTextureListener;
    }


    public AgoraVideoClient(MRCoreParameters mrCoreParameters) {
        super(mrCoreParameters);
    }

    //切换Surface
    public void updateSurface(Object screenTexture) {
        // Only records the new surface; updateEglScreen rebuilds the EGL surface on the render
        // thread, which owns the context.
        synchronized (syncObj) {
            this.mScreenTexture = screenTexture;
            mNeedUpdateSurface = true;
        }
    }
    //设置渲染的surface大小
    @Override
    public Size updateVisualSize() {
        synchronized (syncObj) {

            Size previewSize = new Size(mrCoreParameters.previewVideoWidth,
                    mrCoreParameters.previewVideoHeight);
            Size visualSize = new Size(mrCoreParameters.visualWidth,
                    mrCoreParameters.visualHeight);

            // Fits the preview size, adjusted for camera rotation, into the visual size; the
            // result becomes the video size and the render viewport.
            Size rsSize = CameraUtil.rescalAspectRatio(previewSize,
                    mCamera.getCameraRotation(),
                    visualSize, false);

            mrCoreParameters.videoWidth = rsSize.getWidth();

            mrCoreParameters.videoHeight = rsSize.getHeight();

            mRender.updateRenderSize(rsSize, mCamera.isFront(), mCamera.getCameraRotation());

            return rsSize;
        }
    }

    @Override
    public void startPreview(Object surfaceTexture) {

        synchronized (syncObj) {
            // Repeated calls while previewing are no-ops, so the camera texture is created only
            // once per session.
            if (isPreviewing) {
                return;
            }

            mScreenTexture = surfaceTexture;
            mCameraTexture = mRender.createTexture();

            // Luma plane byte count, e.g. 1280x720 gives 921600.
            planerSize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
            updateVisualSize();

            boolean result = mCamera.startPreview(mCameraTexture);

            // The error callback is registered whether or not preview started.
            mCamera.setOnCameraErrorCallback(new VideoClient$1(this));

            // On failure isPreviewing stays false and no processing thread is created, so a later
            // startPreview retries from scratch.
            if (!result) {
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
            } else {
                mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
                mPreviewDataProcessThread.start();
                mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());
                isPreviewing = true;
            }
        }
    }

    @Override
    public void initInternalParamter(MRCoreParameters mrCoreParameters) {
        super.initInternalParamter(mrCoreParameters);
        // Releases any render created by the base class so that only one render owns GL resources.
        if (mRender != null) {
            mRender.release();
            mRender = null;
        }
        mAgroaRender = new AgoraCameraRender(mrCoreParameters);
        // Both fields refer to one object, so rendingImage can read the Agora-specific frame
        // buffer texture through mAgroaRender.
        mRender = mAgroaRender;
    }


    //渲染画面
    @Override
    protected void rendingImage() {
        // A true result skips the whole frame, including the texture callback below.
        if(checkSwitchCameraLostFrame()){
            return;
        }
        synchronized (syncObj) {
            //更新EGL画面Surface
            updateEglScreen();
            //记录开始时间
            long renderStartTime = System.currentTimeMillis();
            synchronized (mPauseSync) {
                //绘制到离屏Surface
                if (mDummyScreen != null) {
                    mDummyScreen.makeCurrent();
                    mRender.drawFrame(0);
                    //没有预览Surface或已暂停时，交换离屏缓冲
                    if (mEGLScreen == null || mNeedPause) {
                        mDummyScreen.swapBuffer();
                    }
                }

                //绘制到预览Surface
                if (!mNeedPause && mEGLScreen != null) {
                    mEGLScreen.makeCurrent();
                    mRender.drawCodecFrame();
                    mEGLScreen.swapBuffer();
                }

                //记录预览绘制耗时
                long encodeTime = System.currentTimeMillis() - renderStartTime;

                //用于SDK录制
                if (textureScreen != null) {
                    textureScreen.makeCurrent();
                    mRender.drawCodecFrame();
                    textureScreen.swapBuffer();
                }

                //记录绘制耗时
                long drawTime = System.currentTimeMillis() - renderStartTime - encodeTime;

                //一些统计
                doStatusStatistics(encodeTime, drawTime);
            }
        }

        if(mRenderTextureListener!=null && mDummyScreen != null){
            // For 90 or 270 degree data the dimensions are swapped, e.g. a 1280x720 preview is
            // reported as 720x1280.
            if (mrCoreParameters.cameraDataRotation != 90 && mrCoreParameters.cameraDataRotation != 270) {
                mRenderTextureListener.onRenderTexture(mAgroaRender.getFrameBufferTextureId(), mDummyScreen.mEGLContext, mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
            } else {
                mRenderTextureListener.onRenderTexture(mAgroaRender.getFrameBufferTextureId(), mDummyScreen.mEGLContext, mrCoreParameters.previewVideoHeight, mrCoreParameters.previewVideoWidth);
            }
        }

    }

    @Override
    public boolean switchCamera(int newFacing, MRConfig mTargetConfig) {
        boolean isOk=super.switchCamera(newFacing, mTargetConfig);
        // Set after the base switch so that the first four frames from the new camera are dropped.
        mLostImageCntWhenSwitchCamera=LostFRameNumWhenSwitch;
        return isOk;
    }

    public void pause() {//半阻断式暂停
        synchronized (mPauseSync) {
            mNeedPause = true;
        }
    }

    public void resume() {
        synchronized (mPauseSync) {
            mNeedPause = false;
        }
    }

    public boolean getPauseStatus() {
        return mNeedPause;
    }

    public void clearSurface() {
        mScreenTexture = null;
        // Pause stops drawing to the old surface; it is lifted once updateEglScreen builds a
        // surface from a later updateSurface.
        synchronized (mPauseSync) {
            mNeedPause = true;
        }
    }

    private boolean mNeedUpdateAgoraTexture = false;
    private EGL14Wrapper textureScreen = null;
    private Object agroTexture = null;

    //切换Surface
    public void setAgroTexture(Object screenTexture) {
        // A null texture makes updateEglScreen release the SDK surface, which stops SDK drawing.
        synchronized (syncObj) {
            mNeedUpdateAgoraTexture = true;
            agroTexture = screenTexture;
        }
    }

    private void updateEglScreen() {
        if (mNeedUpdateSurface) {
            //新建EGL预览Surface
            if (mEGLScreen != null) {
                mEGLScreen.releaseEgl();
                mEGLScreen = null;
            }

            // If either is missing, mNeedUpdateSurface stays true and the rebuild is retried on
            // the next frame.
            if (mDummyScreen != null && mScreenTexture != null) {
                mEGLScreen = new EGL14Wrapper();
                mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);

                mNeedUpdateSurface = false;
                // A new preview surface clears any pause set by clearSurface.
                mNeedPause = false;

                //设置渲染的区域
                updateVisualSize();
            }
        }

        if (mNeedUpdateAgoraTexture) {
            //新建Agora纹理Surface
            if (textureScreen != null) {
                textureScreen.releaseEgl();
                textureScreen = null;
            }

            if (agroTexture != null) {
                textureScreen = new EGL14Wrapper();
                // The SDK surface shares the offscreen context, so it can sample the same
                // textures.
                textureScreen.createScreenEgl(mDummyScreen.mEGLContext, agroTexture);
            }
            // Cleared even when the texture is null, so a release happens only once.
            mNeedUpdateAgoraTexture = false;
        }
    }



}
