/*
 * Abstract base for a media source that decodes audio and/or video and hands the results to
 * registered callbacks, while subclasses supply prepare, start, pause, resume and seek. It keeps
 * the stream info, optional output audio overrides, a selected time range and the video output
 * target: a SurfaceTexture on an external texture, either supplied by the caller or created on a
 * dedicated HandlerThread that owns a dummy EGL context. createRenderSurface posts a create
 * message and polls the shared lock until the handler marks the texture as created. release posts
 * a destroy message, waits until the handler clears that mark, then quits the thread.
 * Frame-available events are forwarded to the video callback, and setmSharedContex has to be
 * called before the first create so the dummy context shares with it.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.config.MRecorderActions.OnProcessErrorListener;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class MediaSource {
    public static final int MEDIA_AUDIO = 0x01;
    public static final int MEDIA_VIDEO = 0x10;
    /**
     * MEDIA_VA is MEDIA_AUDIO | MEDIA_VIDEO (0x01 | 0x10 = 0x11), so each kind of media has its
     * own bit.
     */
    public static final int MEDIA_VA = 0x11;

    public static final int MEDIA_OUT_BY_RAW = 0x01;
    public static final int MEDIA_OUT_BY_SURFACE_TEXTURE = 0x10;

    //video info
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    /**
     * Input audio defaults, which release sets to zero.
     */
    protected int mAudioSampleRate = 44100;// Hz
    protected int mAudioSampleBits = 16;//bit
    protected int mAudioSampleChannels = 1;
    //targe audio output format
    protected int mOutAudioSampleRate = 0;
    protected int mOutAudioSampleBits = 16;//bit
    protected int mOutAudioSampleChannels = 0;

    protected int mVideoWidthStride = 0;
    protected int mColorFormat = 0;

    protected int mRotation = 0;
    /**
     * getRotation uses this only when mRotation is 0.
     */
    protected int mExtRotation = 0;

    protected long mDuration = 0;

    protected int mImageOutWay = MEDIA_OUT_BY_SURFACE_TEXTURE;

    //video time offset in microsecond, seek position in microsecond
    protected long mStartPtsUs = -1;
    protected long mSeekStartPts = 0;
    protected long mEndPtsUs = -1;
    protected int mMediaType = MEDIA_VA;

    protected boolean mAutoExit = true;

    protected int mSurfaceTextureId = -1;

    protected Surface mRenderSurface;
    protected SurfaceTexture mSurfaceTexture;

    protected AudioSourceDataCallback mAudioDataCallback = null;
    protected VideoSourceDataCallback mVideoDataCallback = null;

    protected OnProcessErrorListener mProcessErrorListener = null;

    protected MediaFormat mAudioFormat = null;
    protected MediaFormat mVideoFormat = null;

    protected HandlerThread mTextureHandler = null;
    protected CreateTextureRunable mTextureRunable = null;

    /**
     * Guarded by textureCreateObj: the handler sets it to true on create and false on destroy, and
     * both create and release poll it.
     */
    boolean isTextureCreated = false;

    Object textureCreateObj = new Object();
    private List<MediaFormat> mMediaFormatList;
    /**
     * Lets release end a wait in createRenderSurface that would otherwise last until the texture
     * exists.
     */
    private boolean textureWaitFlag = true;

    protected boolean mNeedReverse = false;//需要倒放

    /**
     * selectSourceRange resets this to -1 on every call.
     */
    protected long mSeekTime = -1;

    /**
     * data callbcak interface
     */
    public interface AudioSourceDataCallback {

        /**
         * callback when output audio raw data
         *
         * @param buffer      audio buffer,raw data
         * @param size        buffer size
         * @param presentTime pts in usenconds
         */
        void onDataCallback(ByteBuffer buffer, int size, long presentTime);

        /**
         * the aduio codec description info,may be the csd-0 or csd-1 info
         *
         * @param format format info,include as the csd infomation
         */
        void onOutputFomatChanged(MediaFormat format);

        /**
         * when this resource ouput a range of data,will callback same the resource has more range
         */
        void onRangeComplete();

        void onSourceFinished();
    }

    public interface VideoSourceDataCallback {
        /**
         * callback when output video raw data
         *
         * @param buffer      video buffer, raw data
         * @param size        buffer size
         * @param presentTime pts in usenconds
         * @param format      color format
         */
        void onDataCallback(ByteBuffer buffer, int size, long presentTime, int format);

        /**
         * the video codec description info,may be the csd-0(sps) or csd-1(pps) info
         */
        void onOutputFomatChanged(MediaFormat format);

        void onFrameAvailabel(SurfaceTexture surface);

        /**
         * notify which mean video renderer texture success
         *
         * @param info modified BufferInfo
         * @return true if video renderer texture success, else false
         */
        boolean onStartRendingOneTextureImage(MediaCodec.BufferInfo info);

        /**
         * when output a range of video data ,will callback same the resource has more range
         */
        void onRangeComplete();


        int getTextureRenderStatus();

        void onSourceFinished();
    }

    /**
     * The dummy context is built only once, so a context set after the first createRenderSurface
     * is not used.
     */
    public void setmSharedContex(EGL14Wrapper sharedContex) {
        this.mSharedContex = sharedContex;
    }

    EGL14Wrapper mSharedContex;

    public MediaSource() {
    }

    //get the media info
    public MediaFormat getAudioInfo() {
        //adjust the ouput audio format
        if (mAudioFormat != null) {
            if (mOutAudioSampleChannels > 0) {
                mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mOutAudioSampleChannels);
            }

            if (mOutAudioSampleRate > 0) {
                mAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mOutAudioSampleRate);
            }
        }
        return mAudioFormat;
    }

    public MediaFormat getVideoInfo() {
        return mVideoFormat;
    }

    public void setAudioDataCallback(AudioSourceDataCallback audioDataCallback) {
        this.mAudioDataCallback = audioDataCallback;
    }

    public void setVideoDataCallback(VideoSourceDataCallback videoDataCallback) {
        this.mVideoDataCallback = videoDataCallback;
    }

    public void setProcessErrorListener(OnProcessErrorListener processErrorListener) {
        this.mProcessErrorListener = processErrorListener;
    }

    public int getWidth() {
        return mVideoWidth;
    }

    public int getHeight() {
        return mVideoHeight;
    }

    /**
     * Example: mRotation 0 and mExtRotation 90 give 90; mRotation 270 gives 270 whatever
     * mExtRotation holds.
     */
    public int getRotation() {
        return (mRotation == 0) ? mExtRotation : mRotation;
    }


    public long getDuration() {
        return mDuration;
    }

    /**
     * Returns the output rate, not the input one, so this is 0 until setAudioOutputInfo receives a
     * positive rate.
     */
    public int getAudioSampleRate() {
        return mOutAudioSampleRate;
    }

    public int getAudioSampleBits() {
        return mOutAudioSampleBits;
    }

    public int getAudioSampleChannels() {
        return mOutAudioSampleChannels;
    }

    /**
     * Non-positive arguments keep the previous value; for example (48000, 0, 2) sets the rate and
     * channel count and leaves the bit depth at 16.
     */
    public void setAudioOutputInfo(int sampleRate, int bits, int channel) {
        if (sampleRate > 0) {
            this.mOutAudioSampleRate = sampleRate;
        }

        if (bits > 0) {
            this.mOutAudioSampleBits = bits;
        }

        if (channel > 0) {
            this.mOutAudioSampleChannels = channel;
        }
    }

    public void setExitAuto(boolean auto) {
        this.mAutoExit = auto;
    }

    //action
    public abstract boolean prepare(String mediaPath, int type);

    public abstract boolean start();

    public abstract void pause();

    public abstract void resume();

    public abstract void seek(long ptsMicSeconds);

    public abstract void resume(boolean isReverse);

    /**
     * Example: start 1000000 with end 500000 stores the start but keeps the previous end, because
     * the start is not below the end. A negative start changes neither bound, while the reverse
     * flag and the seek time reset are applied on every call.
     */
    public void selectSourceRange(long startPts, long endPts, boolean isReverse) {
        if (startPts >= 0) {
            this.mStartPtsUs = startPts;
        }

        if (startPts >= 0 && startPts < endPts) {
            this.mEndPtsUs = endPts;
        }

        this.mNeedReverse = isReverse;
        mSeekTime = -1;
    }

    public void selectMediaType(int type) {
        this.mMediaType = type;
    }

    public int getSourceType() {
        return mMediaType;
    }

    public void setImageOutputWay(int way) {
        this.mImageOutWay = way;
    }

    public int getOutputSurfaceTextureId() {
        return mSurfaceTextureId;
    }

    //set the existing surfaceTexture
    public void setOutputSurfaceTexture(SurfaceTexture surfaceTexture, int textureId, Surface surface) {
        // surfaceTexture must be non-null, because a listener is registered on it directly below.
        this.mSurfaceTexture = surfaceTexture;
        this.mSurfaceTextureId = textureId;
        mRenderSurface = surface;

        // The callback field is read on every frame, so a callback set or cleared later still
        // takes effect.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (mVideoDataCallback != null) {
                    mVideoDataCallback.onFrameAvailabel(surfaceTexture);
                }
            }
        });
    }

    //create surface
    protected boolean createRenderSurface() {
        if (mTextureHandler == null) {
            mTextureHandler = new HandlerThread("Texturhandler");
            mTextureHandler.start();
        }

        if (mTextureRunable == null) {
            mTextureRunable = new CreateTextureRunable(mTextureHandler.getLooper());
        }

        if (mTextureRunable != null && mTextureHandler != null) {
            // A release before this call cleared textureWaitFlag; this call waits again.
            textureWaitFlag = true;
            mTextureRunable.sendMessage(mTextureRunable
                    .obtainMessage(CreateTextureRunable.MSG_CREATE_TEXTURE));

            synchronized (textureCreateObj) {
                while (!isTextureCreated && textureWaitFlag) {
                    try {
                        // Timed waits make the loop re-check both conditions every 10 ms, so a
                        // flag change without notifyAll is still noticed.
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            mSurfaceTextureId = EGL14Wrapper.createOneExternalTexture();
            mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
            mRenderSurface = new Surface(mSurfaceTexture);

            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (mVideoDataCallback != null) {
                        mVideoDataCallback.onFrameAvailabel(surfaceTexture);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Resets the stream info and range, drops the callbacks, releases the surfaces on the calling
     * thread, then has the handler thread tear down its texture state and EGL context before that
     * thread is quit; output audio overrides and the seek fields are kept.
     */
    public void release() {
        // This is cleared first so that a caller blocked in createRenderSurface stops waiting. The
        // next createRenderSurface sets it back to true.
        textureWaitFlag = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mAudioSampleRate = 0;
        mAudioSampleBits = 0;
        mAudioSampleChannels = 0;

        mStartPtsUs = -1;
        mEndPtsUs = -1;

        mMediaType = MEDIA_VA;

        mAutoExit = false;

        mAudioDataCallback = null;
        mVideoDataCallback = null;
        // Because these are released and cleared here, the handler's destroy step finds them null
        // and only clears the flag and the EGL context.
        if (mRenderSurface != null) {
            mRenderSurface.release();
            mRenderSurface = null;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if (mTextureHandler != null && mTextureRunable != null) {
            mTextureRunable
                    .sendMessage(mTextureRunable.obtainMessage(CreateTextureRunable.MSG_DESTROY_TEXTURE));

            synchronized (textureCreateObj) {
                // Quitting the looper first would discard the pending destroy message, leaving
                // isTextureCreated true and the dummy context unreleased, so this waits until the
                // handler clears the flag.
                while (isTextureCreated) {
                    try {
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            mTextureHandler.quit();
            mTextureRunable = null;
            mTextureHandler = null;
        }

        mProcessErrorListener = null;
        mSurfaceTextureId = 0;
    }

    public List<MediaFormat> getSourceMediaFormatList() {
        return mMediaFormatList;
    }

    /**
     * The base version ignores ptsUsec and just calls start().
     */
    public boolean startWidthTime(long ptsUsec) {
        return start();
    }

    /**
     * Bound to mTextureHandler's looper, so every texture create and destroy, and every use of the
     * dummy EGL context, runs on that one thread under textureCreateObj.
     */
    class CreateTextureRunable extends Handler {
        public static final int MSG_CREATE_TEXTURE = 0x01;
        public static final int MSG_DESTROY_TEXTURE = 0x02;

        EGL14Wrapper dumyCtx;

        CreateTextureRunable(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_TEXTURE:
                    synchronized (textureCreateObj) {
                        // The dummy context is built once, sharing with mSharedContex when one was
                        // set before the first create request.
                        if (dumyCtx == null) {
                            dumyCtx = new EGL14Wrapper();
                            dumyCtx.createDummyScreenEgl(mSharedContex != null ? mSharedContex.mEGLContext : android.opengl.EGL14.EGL_NO_CONTEXT);
                        }

                        // When a surface already exists, from setOutputSurfaceTexture or an
                        // earlier create, no new texture is made, but the flag below is still set
                        // so the waiter returns.
                        if (mRenderSurface == null) {
                            // The texture is created in whichever EGL context is current, so the
                            // dummy context has to be made current on this thread first.
                            dumyCtx.makeCurrent();
                            mSurfaceTextureId = EGL14Wrapper.createOneExternalTexture();
                            mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
                            mRenderSurface = new Surface(mSurfaceTexture);

                            mSurfaceTexture
                                    .setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                                        @Override
                                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                            if (mVideoDataCallback != null) {
                                                mVideoDataCallback.onFrameAvailabel(surfaceTexture);
                                            }
                                        }
                                    });
                        }
                        isTextureCreated = true;

                        // Wakes the caller waiting in createRenderSurface.
                        textureCreateObj.notifyAll();
                    }

                    break;
                case MSG_DESTROY_TEXTURE:
                    synchronized (textureCreateObj) {
                        if (mRenderSurface != null) {
                            mRenderSurface.release();
                            mRenderSurface = null;
                        }

                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.release();
                            mSurfaceTexture = null;
                        }

                        isTextureCreated = false;

                        // The waiter in release has to take the lock back before it can return, so
                        // it continues only after the EGL context below is released and this block
                        // exits.
                        textureCreateObj.notifyAll();
                        if (dumyCtx != null) {
                            dumyCtx.releaseEgl();
                            dumyCtx = null;
                        }
                    }
                    break;
            }
        }
    }
}
