/*
 * Draws decoded video frames through an ExternTextureInputRender into up to three EGL targets, and
 * times them against the wall clock and the audio clock. onStarted builds a dummy context that
 * shares sharedContex. onStartPreview and onStartEncoding then build screen and codec contexts
 * that share the dummy one, so they do nothing until onStarted has run and the matching surface is
 * set. Each new frame pts goes through renderImage, which applies the optional speed processor's
 * repeat count, waits until the frame is due, may skip screen draws so video catches up with
 * audio, and then sends the frame to the raw-buffer callback or the encoder surface. pause, reset
 * and release set mExitWait to cut a pending wait short.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.render.ExternTextureInputRender;
import com.talvetra.moment.render.TextureInputAndRawDataoutputRender;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

public class MediaRenderSink extends MediaSink{
	
	private Object mSyncObj = new Object();
	private Object mCodecSurface;
	private Object mScreenSurface;
	private EGLContext mctx = null;
	private ExternTextureInputRender mRender;
	private EGL14Wrapper mDumyCtx;
	private EGL14Wrapper mCodecCtx;
	private EGL14Wrapper mScreenCtx;
	private SpeedControlProcesser mSpeedProcessor;
	/**
	 * Pacing anchor: the media pts in µs and the uptime in ms of the first timed frame. A pts
	 * below 0 or an uptime of 0 or less means unset, and renderImage sets the anchor again on the
	 * next frame.
	 */
	private long mStartRenderPts = -1;
	private long mStartSystemPts = 0;
	private int inputFrames  = 0;
	/**
	 * Drops added per screen frame by checkNeedLostFrame, chosen by the audio sync step in
	 * renderImage.
	 */
	private float lostFrameSteps = 0;
	private float totalLostFrameNumbers;
	/**
	 * Set by pause, reset or release to end renderImage's wait loop early. Cleared at the start of
	 * each renderImage.
	 */
	private boolean mExitWait = false;
	/**
	 * Pts of the last frame handled, so each mCurFramePts is drawn only once. -1 means no frame
	 * yet.
	 */
	private long mLastFramePts = -1;
	private OnRenderingToCodecListener renderingToCodecListener;
	private OnPlayingPositionListener playingPositionListener;
	private int frameout = 0;

    public void setPlayingPositionListener(OnPlayingPositionListener listener){
        this.playingPositionListener = listener;
    }

    public void setRenderingToCodecListener (OnRenderingToCodecListener listener) {
        renderingToCodecListener = listener;
    }
	
	public void setScreenSurface(Object surface){
        synchronized (mSyncObj) {
            mScreenSurface = surface;
        }
	}

	public void setCodecSurface(Object surface){
        synchronized (mSyncObj) {
            mCodecSurface = surface;
        }
	}

	public void addRenderHandler(ExternTextureInputRender render){
        synchronized (mSyncObj) {
            mRender = render;
        }
	}
	
	/**
	 * Only the first processor set is kept. Later calls are ignored while one is present.
	 */
	public void setVideoSpeedControlProcessor(SpeedControlProcesser control){
	    if(mSpeedProcessor == null){
	        mSpeedProcessor = control;
	    }
	}
	
	/**
	 * Without sharedContex no dummy context is made, and renderImage then breaks out before
	 * drawing anything. Failures are reported as -RenderErrorCode.
	 */
	@Override
	public void onStarted() {
		try {
			if(sharedContex != null && mDumyCtx == null) {
				mDumyCtx = new EGL14Wrapper();
				mDumyCtx.createDummyScreenEgl(sharedContex.mEGLContext);
			}
			
			if(mRender != null) mRender.prepare(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
		}
	}

	/**
	 * Each context is set to null after release, so a later onStarted or onStart call builds a
	 * fresh one.
	 */
	@Override
	public void onStoped() {
		try {
			if (mRender != null)
				mRender.release();

			if (mCodecCtx != null) {
				mCodecCtx.releaseEgl();
				mCodecCtx = null;
			}

			if (mScreenCtx != null) {
				mScreenCtx.releaseEgl();
				mScreenCtx = null;
			}

			if (mDumyCtx != null) {
				mDumyCtx.releaseEgl();
				mDumyCtx = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
		}
	}


	/**
	 * Runs under mSyncObj so it reads the surface as setScreenSurface left it. It does nothing if
	 * the screen context exists, no surface is set, or onStarted made no dummy context.
	 */
	@Override
	public void onStartPreview() {
        synchronized (mSyncObj) {
            if(mScreenSurface != null && mScreenCtx == null && mDumyCtx != null) {
                mScreenCtx = new EGL14Wrapper();
                try {
                    mScreenCtx.createScreenEgl(mDumyCtx.mEGLContext, mScreenSurface);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
                }
            }
        }
	}

	@Override
	public void onStopPreview() {
		try {
			if(mScreenCtx != null) {
				mScreenCtx.releaseEgl();
				mScreenCtx = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
		}
	}

	@Override
	public void onStartEncoding() {
	    synchronized (mSyncObj) {
            if(mCodecSurface != null && mDumyCtx != null && mCodecCtx == null) {
                mCodecCtx = new EGL14Wrapper();
                try {
                    mCodecCtx.createMediaCodecEgl(mDumyCtx.mEGLContext, mCodecSurface);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
                }
            }
	    }
	}

	@Override
	public void onStopEncoding() {
		try {
			if(mCodecCtx != null){
				mCodecCtx.releaseEgl();
				mCodecCtx = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
		}
	}

	@Override
	public void onImageSizeChanged(Size sizeIn, Size sizeOut) {
		mRender.updateRenderSize(sizeIn, false, 0);
	}

	@Override
	public void onRendingRawImage() {
		renderImage();
	}
	
	/**
	 * Works as an accumulator. Below 1 it adds lostFrameSteps and keeps the frame. At 1 or more it
	 * takes 1 off and drops the frame. With a step of 0.5 the values go 0.5 (keep), 1.0 (keep), 0
	 * (drop), so one frame in three is dropped. A step of 1 drops every other frame, and a step of
	 * 3 drops three of every four.
	 */
	boolean checkNeedLostFrame(){
	    boolean ret = false;
	    if(totalLostFrameNumbers < 1.0f){
	        totalLostFrameNumbers += lostFrameSteps;
	    }else{
	        totalLostFrameNumbers -= 1;
	        if(totalLostFrameNumbers < 1.0f) totalLostFrameNumbers = 0.0f;
	        
	        ret = true;
	    }
	    
	    return ret;
	}
	
	/**
	 * Called once per pending frame. A repeat count N above 0 runs the loop N times. Each pass
	 * sets the playing pts, waits on the screen path, draws unless checkNeedLostFrame says drop,
	 * and then feeds the callback or the codec.
	 */
	private void renderImage(){
	    int repeatCnt = 0;
		long framePts;
		
	    // The same pts arriving again is ignored until reset sets mLastFramePts back to -1.
	    if(mLastFramePts != mCurFramePts){
			mLastFramePts = mCurFramePts;
		}else{
			return;
		}
	    
		if(mSpeedProcessor != null){
            mSpeedProcessor.processVideoFrame(null, 0,  mCurFramePts);
		    repeatCnt = mSpeedProcessor.getRepeateCnt();
		    framePts = mSpeedProcessor.getAdjustPts();
            // A negative repeat count from the speed processor means the frame is skipped
            // entirely.
            if(repeatCnt < 0) return;
		}else{
		    framePts = mCurFramePts;
		}
		
		if(mStartRenderPts < 0) mStartRenderPts = framePts;
		if(mStartSystemPts <= 0) mStartSystemPts = SystemClock.uptimeMillis();
		
		try{
	        boolean need;
			mExitWait = false;
	        do {
	            // The count is decremented before use, so N > 0 gives N draws with the last at
	            // framePts. For example, N = 2 draws at framePts - mMaxFrameDuration, then at
	            // framePts. N of 0 or 1 gives one draw.
	            if(repeatCnt > 0) repeatCnt--;
				mCurVideoPlayingPts = framePts - repeatCnt * SpeedControlProcesser.mMaxFrameDuration;
				if (playingPositionListener != null) {
					// Pts are in µs, so the listener and setPlayPts receive ms.
					playingPositionListener.onPlayingPosition(mCurVideoPlayingPts/1000);
				}
                setPlayPts(mCurVideoPlayingPts/1000);
	            if(mScreenCtx != null) {
					long timeDebug = SystemClock.uptimeMillis ();
                    long wallMs = 0;
					long mediaMs = 0;
                    do{
                        // Both count ms since the anchor, on the wall clock and in the media.
                        // Waiting while wallMs < mediaMs holds frames to real time.
                        wallMs = SystemClock.uptimeMillis() - mStartSystemPts;
                        mediaMs = (mCurVideoPlayingPts - mStartRenderPts)/1000;

                        // Media more than a second ahead of the wall clock clears the anchor, and
                        // the next renderImage call sets it again.
                        if(mediaMs - wallMs > 1000){
                            //reset
                            mStartRenderPts = -1;
                            mStartSystemPts = -1;
                        }
						// Caps one frame's wait at about 80 ms, whatever the two clocks say.
						if (SystemClock.uptimeMillis () - timeDebug >= 80) {
							break;
						}
						
						// videoAheadUs is video minus audio, in microseconds. More than 400/300/200 ms
						// behind sets 3/1/0.5 drops per frame. Within 50 ms, or ahead, sets none.
						// Between 200 and 50 ms behind keeps the previous rate.
						long videoAheadUs = mCurVideoPlayingPts - mCurAudioPlayingPts;
						if(videoAheadUs < -400 * 1000){
						    lostFrameSteps = 3.0f;
						}else if(videoAheadUs < -300 * 1000){
						    lostFrameSteps = 1.0f;
						}else if(videoAheadUs < -200 * 1000){
						    lostFrameSteps = 0.5f;
							break;
						}else if(videoAheadUs >= -50 * 1000){
						    lostFrameSteps = 0.0f;
						}
						// Any lag past 50 ms ends the wait so the frame is shown at once.
						if(videoAheadUs < -50 * 1000){
						    break;
						}
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }while((wallMs < mediaMs || (mCurVideoPlayingPts - mCurAudioPlayingPts > 50 * 1000)) && !mExitWait);
	            	
                    // A drop only skips the screen draw. The callback or codec below still
                    // receives the frame.
                    need = checkNeedLostFrame();
                    
                    if(!need){
                        mScreenCtx.makeCurrent();
    	                mRender.drawFrame(0);
    	                mScreenCtx.swapBuffer();
                    }
	            }else if(mDumyCtx != null){
                    mDumyCtx.makeCurrent();
                    mRender.drawFrame(0);
	            }else{
	                break;
	            }

                // A sink callback takes precedence over the codec, which is not drawn to while a
                // callback is set. The callback only fires when the render is a
                // TextureInputAndRawDataoutputRender.
                if (mVideoSinkCallback != null) {
                    if (mRender instanceof TextureInputAndRawDataoutputRender) {
                        ByteBuffer bufferRet = mRender.getFrameBuffer();
                        inputFrames ++;
                        mVideoSinkCallback.onVideoSinkCallback(bufferRet, bufferRet.limit(), mCurVideoPlayingPts);
                    }
                } else if(mCodecCtx != null){
					if (renderingToCodecListener != null) {
						renderingToCodecListener.onRenderingToCodec();
					}
                    mCodecCtx.makeCurrent();
                    mRender.drawCodecFrame();
                    mCodecCtx.swapBuffer();
                }
            
	        } while(repeatCnt > 0);
		} catch (Exception e) {
			e.printStackTrace();
			if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
		}
		
	}
	
	public void setPlayPts(final long pts){
		if (mRender != null)
			mRender.setTimeStamp(pts);
	}
	
	/**
	 * Also sets mExitWait so any wait in progress ends, and the next frame sets a new anchor.
	 */
	@Override
	public void reset(){
		mStartRenderPts = -1;
		mStartSystemPts = 0;
		mRenderStatus = 0;
		mExitWait = true;
		mCurVideoPlayingPts = 0;
		mCurAudioPlayingPts = 0;
		mLastFramePts = -1;
		lostFrameSteps = 0.0f;
		super.reset();
	}

	/**
	 * The texture is latched into the render's framebuffer in the dummy context first. renderImage
	 * then runs only when a frame has been marked pending (mRenderStatus 1), and the base call
	 * clears that mark afterwards.
	 */
	@Override
	public void onRendingTextureImage(SurfaceTexture texture) {
	    try {
    		if(mDumyCtx != null) {
                mDumyCtx.makeCurrent();
                texture.updateTexImage();
                mRender.drawDatatoFrameBuffer(texture,mInputTextureId);
    		}
            if(mRenderStatus == 0){
                super.onRendingTextureImage(texture);
            }else{
            	frameout++;
                renderImage();
                super.onRendingTextureImage(texture);
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	        if(mErrorListener != null) mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
	    }
	}

    @Override
    public void onRequestRender() {
        if(mScreenCtx != null) {
    
        }
    }

	@Override
	protected void updateVideoInfo(int width, int height, int rotate){
		// The render gets the rotation from updateVideoInfo(MediaFormat, int), not the rotate
		// argument.
		mRender.updateRenderSize(new Size(width, height), false, mExtRotation);
		super.updateVideoInfo(width, height, rotate);
	}
    
	@Override
	public void onUpdateFilters() {
		if(mRender != null) mRender.selectFilter(mFilters);
	}

    public void pause(){
        mExitWait = true;
    }
    
    /**
     * Clears the anchor so the first frame after resume is timed from then, not from before the
     * pause.
     */
    public void resume(){
        mStartRenderPts = -1;
        mStartSystemPts = 0;
    }
    
    @Override
    public void release(){
        mExitWait = true;
        super.release();
    }

    public interface OnPlayingPositionListener {
        void onPlayingPosition(long position);
    }

    public interface OnRenderingToCodecListener {
        void onRenderingToCodec ();
    }
    
}
