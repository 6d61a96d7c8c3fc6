/*
 * Base for sinks that take decoded audio and video and pass them on. Audio runs through an ordered
 * chain of AudioProcessor objects and then goes to an AudioSinkCallback. Video comes either as
 * byte buffers handed to a VideoRenderHandler thread, or as a SurfaceTexture after
 * beforeTextureRender. In the SurfaceTexture case mRenderStatus marks the frame pending until
 * onRendingTextureImage clears it. The handler calls back into the abstract MediaProcessorCallback
 * methods for lifecycle, preview, encoding and drawing. prepare must run before the video, format
 * and preview calls, which use the handler without a null check.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.core.glcore.config.PacketData;
import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.filter.BasicFilter;

public  abstract class MediaSink implements VideoRenderHandler.MediaProcessorCallback {
	
    /**
     * The subclass passes this value negated to the error listener when rendering fails.
     */
    public static int RenderErrorCode = 404;
    
	/**
	 * Guards mSynWhenTextureRender and mRenderStatus. The next two locks guard the video processor
	 * and callback, and the audio chain and callback.
	 */
	private Object mTextureRenderSyncObj = new Object();
	private Object mVideoSyncObj = new Object();
	private Object mAudioSyncObj = new Object();

	/**
	 * True from beforeTextureRender until the next onRendingTextureImage. While it is true,
	 * handleVideoFrame does not forward buffers to the handler.
	 */
	private boolean mSynWhenTextureRender = false;
	private AtomicBoolean mTextureRenderExitFlag = null;
	
	private AudioProcessor mAudioProcessor;
	private List<AudioProcessor> mAudioProcessorList;

	private AudioSinkCallback mAudioSinkCallback;
	
	private ImageProcesser mImageProcessor;
	
	// video processor
	private VideoRenderHandler mProcessor;
	
	private PacketData mProcessPacket;

	/**
	 * The subclass shares this EGL context when it builds its own contexts in onStarted, so it
	 * must be set before the handler starts.
	 */
	EGL14Wrapper sharedContex; 
	
	/**
	 * Makes the first-frame listener fire once per reset.
	 */
	private boolean mRenderFirstFrame = false;

	VideoSinkCallback mVideoSinkCallback;

    protected BasicFilter mFilters;
	protected int mInputTextureId = 0;
	protected long mCurFramePts	  = 0;
	/**
	 * 1 while a frame waits to be drawn from the texture, 0 otherwise.
	 */
	protected int mRenderStatus	  = 0;
	protected int mExtRotation	  = 0;

    /**
     * Both pts are in µs. The subclass compares them to keep video in step with audio.
     */
    protected long mCurAudioPlayingPts = 0;
    protected long mCurVideoPlayingPts = 0;

    protected MRecorderActions.OnProcessErrorListener mErrorListener = null;

    protected OnRenderFirstFrameListener mOnRenderFirstFrameListener = null;

	public void setSharedContex(EGL14Wrapper dummyCtx) {
		this.sharedContex = dummyCtx;
	}
	
	public void setAudioSinkCallback(AudioSinkCallback callback){
        synchronized (mAudioSyncObj) {
            mAudioSinkCallback = callback;
        }
	}

	public void setVideoSinkCallback(VideoSinkCallback callback){
		synchronized (mVideoSyncObj) {
			mVideoSinkCallback = callback;
		}
	}

    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener){
        mErrorListener = listener;
    }

    public void setOnRenderFirstFrame(OnRenderFirstFrameListener listener) {
		mOnRenderFirstFrameListener = listener;
	}

	/**
	 * Appends to the chain, creating the list on first use. A null processor is not appended but
	 * still clears mAudioProcessor, the one that updateAudioInfo configures.
	 */
	public void addAudioPcmProcessor(AudioProcessor pcmcb){
        synchronized (mAudioSyncObj) {
            if(mAudioProcessorList == null){
                mAudioProcessorList = new ArrayList<>();
            }
            
            if(pcmcb != null)
                mAudioProcessorList.add(pcmcb);
                
            mAudioProcessor = pcmcb;
        }
	}
	
	/**
	 * Replaces the whole chain without changing mAudioProcessor.
	 */
	public void addAudioPcmProcessor(List<AudioProcessor> list){
        synchronized (mAudioSyncObj) {
            mAudioProcessorList = list;
        }
	}

	public void addImageProcessor(ImageProcesser processer){
        synchronized (mVideoSyncObj) {
            mImageProcessor = processer;
        }
	}
	
	/**
	 * Registers this object as the handler's callback before starting it. Filters added earlier
	 * are pushed once the handler exists.
	 */
	public void prepare() {
		mProcessor = new VideoRenderHandler();
		mProcessor.setMediaProcessorCallback(this);
		mProcessor.start();

		if(mFilters != null){
			mProcessor.updateFilters();
		}
	}

	public void handleAudioFrame(ByteBuffer buffer, int size, long presentationTimeUs) {
		
	    PacketData packet = null;
	    AudioSinkCallback callback;
        // Empty input delivers nothing. One PacketData is reused for every frame, so its contents
        // are overwritten on the next call. The chain runs under mAudioSyncObj, the lock that
        // release and addAudioPcmProcessor change it under.
        synchronized (mAudioSyncObj) {
            if(size > 0){
                if(mProcessPacket == null){
                    mProcessPacket = new PacketData(buffer);
                }
                mProcessPacket.setFrameBuffer(buffer);
                mProcessPacket.setBuffInfo(size, 0, 0, presentationTimeUs, 0);

                packet = mProcessPacket;
                if (mAudioProcessorList != null) {
                    for (AudioProcessor cb : mAudioProcessorList) {
                        packet = cb.processAudioFrame(packet, packet.getFrameBufferInfo().size, packet.getFrameBufferInfo().presentationTimeUs);
                        // A processor that returns null drops the frame, and the sink callback is
                        // not called.
                        if(packet == null) return;
                    }
                }
            }
            callback = mAudioSinkCallback;
        }
        
        // The callback is called outside the lock, so a slow consumer does not block chain
        // updates.
        if(packet != null && callback != null){
            callback.onAudioSinkCallback(packet.getFrameBuffer(), packet.getFrameBufferInfo().size, packet.getFrameBufferInfo().presentationTimeUs);
        }
	}
	
	/**
	 * Empty frames are ignored. mCurFramePts is set even in texture mode, where the buffer itself
	 * is not forwarded.
	 */
	public void handleVideoFrame(ByteBuffer buffer, int size, long presentationTimeUs) {
		if (size > 0) {
            synchronized (mVideoSyncObj) {
				if(mImageProcessor != null)
					mImageProcessor.processVideoFrame(buffer, size, presentationTimeUs);

				mCurFramePts = presentationTimeUs;
				
				if(!mSynWhenTextureRender){
					mProcessor.handleVideoFrame(buffer, size, presentationTimeUs);
				}
			}
			// In texture mode this marks a frame pending, so the next texture callback draws it.
			synchronized(mTextureRenderSyncObj){
				if(mSynWhenTextureRender){
					mRenderStatus = 1;
				}
			}
		}
	}
	
	public void setRenderExitFlag(AtomicBoolean selfFlag){
		mTextureRenderExitFlag = selfFlag;
	}
	
	public void updateAudioInfo(MediaFormat mediaFormat) {
        // The bit width defaults to 16 when the format has no "bit-width". Only mAudioProcessor
        // receives the info, not the rest of the chain.
        if(mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) && mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)){
        	int sample_rate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int bit_width = 16;
            if(mediaFormat.containsKey("bit-width"))
                bit_width = mediaFormat.getInteger("bit-width");
            
            synchronized (mAudioSyncObj) {
                if(mAudioProcessor != null) mAudioProcessor.setAudioInfo(sample_rate, bit_width, channels);
            }
        }
	}

    protected void updateVideoInfo(int width, int height, int rotate) {

    }

    /**
     * A 90 or 270 rotation swaps width and height, so 1920x1080 at 90 becomes 1080x1920.
     * "out-width" and "out-height" override only the size passed to the subclass hook. The image
     * processor and handler get the input size. A null format, or one without a width or height,
     * is ignored.
     */
    public void updateVideoInfo(MediaFormat mediaFormat) {

		if(null == mediaFormat || !mediaFormat.containsKey(MediaFormat.KEY_WIDTH) ||
				!mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)){
			return;
		}
        int input_width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int input_height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int rotate = 0;
        if(mediaFormat.containsKey(MediaFormat.KEY_ROTATION)){
            rotate = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
            if (rotate == 90 || rotate == 270){
                int temp = input_width;
                input_width = input_height;
                input_height = temp;
            }
        }
        int output_width = input_width;
        int output_height = input_height;

        if(mediaFormat.containsKey("out-width"))
    	{
    		output_width = mediaFormat.getInteger("out-width");
    	}

        if(mediaFormat.containsKey("out-height"))
        {
    		output_height = mediaFormat.getInteger("out-height");
    	}

        synchronized (mVideoSyncObj) {
            if(mImageProcessor != null) mImageProcessor.setImageInfo(input_width, input_height, 0);
        }
            
        updateVideoInfo(output_width, output_height, 0);
        
        mProcessor.handleVideoFormatChanged(new Size(input_width, input_height), new Size(input_width, input_height));
	}

    /**
     * Stores the rotation first, because the subclass hook reads mExtRotation during the nested
     * call.
     */
    public void updateVideoInfo(MediaFormat mediaFormat, int rotation) {

    	this.mExtRotation = rotation;
		updateVideoInfo(mediaFormat);
	}

    public void setInputTextureId(int textureId) {
    	synchronized(mVideoSyncObj){
    		mInputTextureId = textureId;
    	}
	}

	/**
	 * Switches to texture mode and marks the frame pending with its pts.
	 */
	public void beforeTextureRender(MediaCodec.BufferInfo bufferInfo) {
		synchronized(mTextureRenderSyncObj){
            mSynWhenTextureRender = true;
            mRenderStatus = 1;
            mCurFramePts = bufferInfo.presentationTimeUs;
        }
	}

	public void textureFrameAvailable(SurfaceTexture texture) {
		mProcessor.handleTextureFrame(texture);
	}

	public int getTextureFrameRenderStatus() {
		return mRenderStatus;
	}

	public void startPreview(){
		mProcessor.startPreview();
	}

	public void stopPreview() {
		mProcessor.stopPreview();
	}
	
	public void startRecording(){
		mProcessor.startEncoding();
	}
	
	public void stopRecording(){
		mProcessor.stopEncoding();
	}

	/**
	 * Stops the handler first, then clears texture state, releases and empties the audio chain,
	 * and drops both callbacks. prepare must run again before further video calls.
	 */
	public void release(){
		if(mProcessor != null){
			mProcessor.exit();
		}

		synchronized(mTextureRenderSyncObj){
			mSynWhenTextureRender = false;
			mRenderStatus = 0;
		}

        synchronized (mAudioSyncObj) {
            mAudioProcessor = null;
            mAudioSinkCallback = null;
            if(mAudioProcessorList != null){
                for (Iterator<AudioProcessor> iterator = mAudioProcessorList.iterator(); iterator.hasNext();) {
                    AudioProcessor cb = iterator.next();
                    if(cb != null) cb.release();
                }
                mAudioProcessorList.clear();
            }
        }
        synchronized (mVideoSyncObj) {
            mImageProcessor = null;
            mVideoSinkCallback = null;
        }
	}

	/**
	 * Clearing mRenderFirstFrame makes the first-frame listener fire again after a reset.
	 */
	public void reset(){
	    mCurAudioPlayingPts = 0;
	    mCurVideoPlayingPts = 0;
		mRenderFirstFrame = false;
	}

	/**
	 * Filters stored before prepare are applied when prepare runs.
	 */
	public void addFilters(BasicFilter filter) {
		mFilters = filter;
		if(mProcessor != null){
			mProcessor.updateFilters();
		}
	}

	public void requestRender(){
		if(mProcessor != null){
			mProcessor.requestRender();
		}
	}
	
	/**
	 * Audio clock in µs that the subclass's sync step compares video pts with.
	 */
	public void setCurAudioPlayingPts(final long pts){
	    mCurAudioPlayingPts = pts;
	}

	/**
	 * The listener fires only on the first frame after construction or reset. Clearing the texture
	 * state here ends the pending mark set by beforeTextureRender or handleVideoFrame.
	 */
	@Override
	public void onRendingTextureImage(SurfaceTexture texture){
		if (!mRenderFirstFrame) {
			mRenderFirstFrame = true;
			Log4Cam.e("devuser", "devuser =============  first frame render");
			if (mOnRenderFirstFrameListener != null)
				mOnRenderFirstFrameListener.onRenderFirstFrame();
		}
        synchronized(mTextureRenderSyncObj){
            mSynWhenTextureRender = false;
            mRenderStatus = 0;
        }
	}
	
	@Override
	public abstract void onStarted();

	@Override
	public abstract void onStoped();

	@Override
	public abstract void onStartPreview();

	@Override
	public abstract void onStopPreview();

	@Override
	public abstract void onStartEncoding();

	@Override
	public abstract void onStopEncoding();

	@Override
	public void onRequestRender() {
	
	}

	@Override
	public abstract void onImageSizeChanged(Size sizeIn, Size sizeOut);

	@Override
	public abstract void onUpdateFilters();

	@Override
	public abstract void onRendingRawImage();

	/**
	 * 音频渲染回调，用接口接收接收音频渲染输出后的数据。
	 */
	public interface AudioSinkCallback {
	    /**
	     * @param buffer 音频帧
	     * @param size buffer字节大小
	     * @param pts 时间戳
	     */
	    public void onAudioSinkCallback(ByteBuffer buffer, int size, long pts);
	}

	public interface OnRenderFirstFrameListener {
	    void onRenderFirstFrame();
	}

	public interface VideoSinkCallback {
	    public void onVideoSinkCallback(ByteBuffer buffer, int size, long pts);
	}
}
