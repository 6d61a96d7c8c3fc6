/*
 * Plays an ordered list of ranges, each cut from a media source held in a config, as one
 * continuous stream handed to a DataOutPutCallback. Audio and video output from the current source
 * is forwarded with rebased timestamps, so each range continues from the last timestamp emitted by
 * the one before. When every media type of the current source reports its range complete, a
 * message on a private HandlerThread moves to the next range. After the last range, playback
 * loops, exits automatically, or pauses and reports finished. Pause, resume, seek and reset also
 * run on that message thread, and pause and resetAll block until their message has been handled;
 * addSourceGroup must come before start.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talvetra.moment.mediautils.MediaSource.AudioSourceDataCallback;
import com.talvetra.moment.mediautils.MediaSource.VideoSourceDataCallback;
import com.talvetra.moment.mediautils.MediaSourceConfig.Range;
import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 事件队列 控制播放状态
 * 
 */
public class MediaSourceManager {

	// 手动退出
	public static final int EXIT_MODEL_MANUAL = 0;
	// 自动退出
	public static final int EXIT_MODEL_AUTO = 1;

	private static final String TAG = "MediaSourceManager";

	/**
	 * Ranges to play and the sources they are cut from; replaced or released only under mSyncObj.
	 */
	private MediaSourceConfig mSourceConfig;
	/**
	 * Source of the range now playing. Before switching, a replaced source has its callbacks set
	 * to null, so any late output from it is not forwarded.
	 */
	private MediaSource mSource;
	/**
	 * mSourceMediaType is the bitmask of MEDIA_AUDIO and MEDIA_VIDEO that the current source
	 * carries. mCompleteMedia collects the bits whose range has completed, and the range ends when
	 * the two masks are equal.
	 */
	private int mSourceMediaType = 0;
	private int mCompleteMedia = 0;

	/**
	 * mSyncObj orders source switching, seeking and resetting against release; mCheckSync guards
	 * only the completion mask.
	 */
	private Object mSyncObj = new Object();
	private Object mCheckSync = new Object();
	private HandlerThread mMsgThread;
	private SourceManagerRunable mMsgRunable;
	private SourceManagerStatusListener mStatusListener;

	// Both flags read true while no pause or reset is awaited, so a call before start does not wait.
	Object mWait = new Object();
	boolean mIsWait = true;
	/**
	 * Position on the joined timeline of all ranges, written by seek on the caller's thread.
	 */
	long mSeekPos;

	Object mResetWait = new Object();
	boolean mResetIsWait = true;

	/**
	 * 音视频data callback
	 *
	 */
	public static interface DataOutPutCallback {
		/**
		 * 音频回调
		 *
		 * @param buffer
		 *            音频数据
		 * @param size
		 *            返回数据大小
		 * @param presentationTimeUs
		 *            当前时间戳
		 */
		void onAudioDataCallback(ByteBuffer buffer, int size, long presentationTimeUs);

		void onAudioDataFormat(MediaFormat adformat);

		/**
		 * video data callback
		 * 
		 * @param buffer
		 *            视频数据
		 * @param size
		 *            返回数据大小
		 * @param presentationTimeUs 显示时间戳 单位 微妙
		 * @param flags 数据标志
		 */
		void onVideoDataCallback(ByteBuffer buffer, int size, long presentationTimeUs, int flags);

		
		/*
		 * 提供给外部，渲染前传入修正后的时间戳
		 * return true ，返回可以显示了
		 */
		boolean beforeVideoDataCallback(MediaCodec.BufferInfo vdinfo);
		
		/**
		 * surfaceTexture帧数据回调
		 *
		 * @param surface
		 */
		void onTextureFrameAvailable(SurfaceTexture surface);
		
		
		int getTextureFrameRenderStatus();
		
		void onVideoDataFormat(MediaFormat vdformat);

		void onFinished();

		void onOutputTextureChanged(int textureID);
		
		void onLoopbackAgain();
	}

	public static interface SourceManagerStatusListener {
		// seek完成

		void onSeekComplete();
	}

	/**
	 * Runs on mMsgThread, so each Working method and changeSource that it calls runs on one
	 * thread, in posting order.
	 */
	static class SourceManagerRunable extends Handler {

		public final static int MSG_CHANGE_SOURCE = 1;
		public final static int MSG_PAUSE = 2;
		public final static int MSG_RESUME = 3;
		public final static int MSG_SEEK = 4;
		public final static int MSG_RESET = 5;

		final MediaSourceManager owner;

		SourceManagerRunable(MediaSourceManager _owner, Looper looper) {
			super(looper);
			this.owner = _owner;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAUSE:
				// 暂停向外输出数据
				owner.pauseWorking();
				// The flag is set and waiters are notified only after pauseWorking has returned,
				// which frees a caller blocked in pause().
				synchronized (owner.mWait) {
					owner.mIsWait = true;
					owner.mWait.notifyAll();
				}
				break;
			case MSG_RESUME:
				// 继续向外输出数据
				owner.resumeWorking();
				break;
			case MSG_SEEK:
				// 重新定位播放位置
				// The latest seek position is read on the message thread. It is not cleared, so a
				// seek asked before an earlier one was handled still goes to its position.
				owner.seekWorking(owner.mSeekPos);
				break;
			case MSG_RESET:
				//重新定位，并播放
				owner.resetWorking();
				synchronized(owner.mResetWait){
					owner.mResetIsWait = true;
					owner.mResetWait.notifyAll();
				}
				break;
			case MSG_CHANGE_SOURCE:
				// 音频视频 source切换完成，切换source
				owner.changeSource();
				break;
			default:
				break;
			}
		}
	}

	DataOutPutCallback mSourceDataOutCallback = null;
	/**
	 * Index into getSourceActions of the range now playing: advanced by changeSource, set by
	 * seekWorking, and zeroed by resetWorking.
	 */
	private int mActionIndex = 0;
	private boolean mLoopPlayback = false;


	private int mExitModel = EXIT_MODEL_MANUAL;

	public void setDataOutputCallback(DataOutPutCallback cb) {
		this.mSourceDataOutCallback = cb;
	}

	public void setStatusListener(SourceManagerStatusListener listener){
		this.mStatusListener = listener;
	}
	
	/**
	 * loopPlayback是该视频是否循环播放
	 */
	public void setLoopPlayback(boolean loopPlayback) {
		this.mLoopPlayback = loopPlayback;
	}

	/**
	 * 设置退出模式
	 * 0表示手动退出
	 * 1表示自动退出
	 * 默认为0手动退出
	 */
	public void setExitMode(int mode) {

		// Only 0 and 1 are accepted; any other value keeps the previous mode.
		if (mode >= 0 && mode <= EXIT_MODEL_AUTO) {
			this.mExitModel = mode;
		}
	}

	/**
	 * 音画完成同步处理，通知切换让source执行下个解码行为
	 */
	final void changeMediaStatus(int completeMediaStatus) {
		// Bits are ORed, so a type that reports twice changes nothing. For an audio-and-video
		// source, audio completing leaves only the audio bit set and nothing is sent. Video
		// completing then makes the mask equal to the type, and MSG_CHANGE_SOURCE is posted.
		// Nothing is posted before start has created the handler.
		synchronized (mCheckSync) {
			mCompleteMedia |= completeMediaStatus;
			if (mCompleteMedia == mSourceMediaType) {
				if (mMsgRunable != null) {
					mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_CHANGE_SOURCE));
				}
			}
		}
	}
	
	/**
	 * Per stream, the offset is where the current range begins on the output timeline. The start
	 * is the first source pts seen in that range, and stays -1 until one arrives. The last value
	 * is the latest rebased pts emitted.
	 */
	long mAudioPtsOffset = 0;
	long mLastAudioPts = 0;
	long mStartAudioPts = -1;
	long mVideoPtsOffset = 0;
	long mLastVideoPts = 0;
	long mStartVideoPts = -1;
	
	private AudioSourceDataCallback mAudioDataOutCallback = new AudioSourceDataCallback() {
		@Override
		public void onDataCallback(ByteBuffer data, int size, long pts) {
			if (mSourceDataOutCallback != null) {
				if(mStartAudioPts < 0){
					mStartAudioPts = pts;
				}
				
				// Example: the previous range ended at mLastAudioPts 2,000,000, so the offset is
				// 2,000,000. This range's first pts of 10,000,000 becomes the start, and a pts of
				// 10,040,000 is output as 2,000,000 + 40,000 = 2,040,000.
				long modifyPts = mAudioPtsOffset + (pts - mStartAudioPts);
				
				mSourceDataOutCallback.onAudioDataCallback(data, size, modifyPts);
				mLastAudioPts = modifyPts;
			}
		}
		
		@Override
		public void onSourceFinished() {
		}

		@Override
		public void onRangeComplete() {
			// Each stream reports its own completion; the switch waits until every type the source
			// carries has done so.
			changeMediaStatus(MediaSource.MEDIA_AUDIO);
		}

		@Override
		public void onOutputFomatChanged(MediaFormat mMediaFormat) {
			if (mSourceDataOutCallback != null) {
				mSourceDataOutCallback.onAudioDataFormat(mMediaFormat);
			}
		}
	};

	/**
	 * Reused for every texture frame, so its values hold only during the beforeVideoDataCallback
	 * call.
	 */
	MediaCodec.BufferInfo mTempBufferInfo = new BufferInfo();
	
	private VideoSourceDataCallback mVideoDataOutCallback = new VideoSourceDataCallback() {
		@Override
		public void onDataCallback(ByteBuffer data, int size, long pts, int flags) {
			// Zero-size buffers are dropped; they neither set the start pts nor move
			// mLastVideoPts.
			if (mSourceDataOutCallback != null && size > 0) {
				if(mStartVideoPts < 0){
					mStartVideoPts = pts;
				}
				
				long modifyPts = mVideoPtsOffset + (pts - mStartVideoPts);
				
				mSourceDataOutCallback.onVideoDataCallback(data, size, modifyPts, flags);
				mLastVideoPts = modifyPts;
			}
		}

		@Override
		public void onSourceFinished() {
		}

		@Override
		public void onRangeComplete() {
			changeMediaStatus(MediaSource.MEDIA_VIDEO);
		}

		@Override
		public void onOutputFomatChanged(MediaFormat mMediaFormat) {
			if (mSourceDataOutCallback != null) {
				mSourceDataOutCallback.onVideoDataFormat(mMediaFormat);
			}
		}

		@Override
		public boolean onStartRendingOneTextureImage(BufferInfo mBufferInfo) {
			// The pts is rebased as in onDataCallback, and the consumer decides whether the frame
			// may be shown; with no callback, every frame counts as ready.
			boolean rendered = true;
			
			if (mSourceDataOutCallback != null) {
				long pts = mBufferInfo.presentationTimeUs;
				if(mStartVideoPts < 0){
					mStartVideoPts = pts;
				}
				long modifyPts = mVideoPtsOffset + (pts - mStartVideoPts);
				
				mTempBufferInfo.set(mBufferInfo.offset, mBufferInfo.size, modifyPts, mBufferInfo.flags);
				rendered = mSourceDataOutCallback.beforeVideoDataCallback(mTempBufferInfo);
			}
			
			return rendered;
		}
		
		@Override
		public void onFrameAvailabel(SurfaceTexture surfaceTexture){
			if(mSourceDataOutCallback != null){
				mSourceDataOutCallback.onTextureFrameAvailable(surfaceTexture);
			}
		}

		@Override
		public int getTextureRenderStatus() {
			if(mSourceDataOutCallback != null){
				return mSourceDataOutCallback.getTextureFrameRenderStatus();
			}else{
				// With no callback, the source is told 0.
				return 0;
			}
		}
	};
	

	/**
	 * Installs the range at mActionIndex and starts it; past the last range, it loops, exits
	 * automatically, or finishes. Returns true when it started a range, posted a loop reset or
	 * finished manually. Returns false when no config is set or in auto-exit mode, and
	 * changeSource then reports onFinished itself.
	 */
	private boolean initSource(){
		boolean resume = false;
		synchronized (mSyncObj) {
			if(mSourceConfig != null)
			{
				mCompleteMedia = 0;
				if (mActionIndex < mSourceConfig.getSourceActions().size()) {
					
					// The old source is detached first so its remaining output cannot reach the
					// consumer under the new range's timestamps.
					if(mSource != null){
						mSource.pause();
						mSource.setAudioDataCallback(null);
						mSource.setVideoDataCallback(null);
					}

					Range item = mSourceConfig.getSourceActions().get(mActionIndex);
					
					mSource = mSourceConfig.getSourceGroup().get(item.mId);

					mSource.selectSourceRange(item.mStartPtsUs, item.mEndPtsUse, item.mReverse);
					// Formats are reported before start so the consumer can configure itself
					// before any data arrives.
					mSourceMediaType = mSource.getSourceType();
					// 运行音频
					if ((mSourceMediaType & MediaSource.MEDIA_AUDIO) != 0) {
						mSource.setAudioDataCallback(mAudioDataOutCallback);
						// 开始之前 输出音频格式
						if(mSource.getAudioInfo() != null){
							mAudioDataOutCallback.onOutputFomatChanged(mSource.getAudioInfo());
						}
					} 

					// 输出视频
					if ((mSourceMediaType & MediaSource.MEDIA_VIDEO) != 0) {
						mSource.setVideoDataCallback(mVideoDataOutCallback);
						if(mSource.getVideoInfo() != null){
							mVideoDataOutCallback.onOutputFomatChanged(mSource.getVideoInfo());
						}
						
					} 

					if(mSourceDataOutCallback != null){
						mSourceDataOutCallback.onOutputTextureChanged(mSource.getOutputSurfaceTextureId());
					}
					
					// Index 0 means a fresh pass from start, reset or loop, so the timeline
					// restarts at zero; any later range continues from the last emitted pts.
					if(mActionIndex != 0){
						mAudioPtsOffset = mLastAudioPts;
						mVideoPtsOffset = mLastVideoPts;
					}else{
						mAudioPtsOffset = 0;
						mVideoPtsOffset = 0;
						mLastAudioPts = 0;
						mLastVideoPts = 0;
					}
					
					mSource.start();
					resume = true;
				} else if (mLoopPlayback) {
					/// 循环控制 下一次播放开始
					if (mSourceDataOutCallback != null) {
						mSourceDataOutCallback.onLoopbackAgain();
					}

					// The reset runs later on the message thread and begins again at index 0.
					// Returning true keeps changeSource from reporting finished.
					if(mMsgRunable != null){
						mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESET));
					}				
					resume = true;				
				} else if (mExitModel == EXIT_MODEL_AUTO) {
					if (mSource != null) {
						// This only flags the source. Because the result stays false, changeSource
						// delivers onFinished on a new thread.
						mSource.setExitAuto(true);
					}
				} else {
					if (mSource != null) {
						mSource.pause();
					}
					if (mSourceDataOutCallback != null) {
						mSourceDataOutCallback.onFinished();
					}
					resume = true;
				}
			}
		
			return resume;
		}
	}
	

	/**
	 * Only stored; it takes effect at the next initSource.
	 */
	public void addSourceGroup(MediaSourceConfig config) {
		
		synchronized (mSyncObj) {
			mSourceConfig = config;
		}
	}

	/**
	 * The thread is created once and reused. initSource runs on the caller's thread, so the first
	 * range's format and texture callbacks arrive before start returns, and the output callback
	 * must already be set to receive them.
	 */
	public boolean start() {
		if(mMsgRunable == null || mMsgThread == null){
			mMsgThread = new HandlerThread("MediasourceManager");
			mMsgThread.start();		
			mMsgRunable = new SourceManagerRunable(this, mMsgThread.getLooper());	
		}
		return initSource();
	}
	
	public void release() {
		
		// Set to true before quitting, so pause or resetAll callers still polling leave their
		// loops within one 5 ms wait, even if their message never runs.
		mIsWait = true;
		mResetIsWait = true;
		
		if (mMsgThread != null) {
			mMsgThread.quit();
			mMsgRunable = null;
			mMsgThread = null;
		}

		// The config is released, and all timing state returns to its initial values, with the
		// start pts set back to -1.
		synchronized (mSyncObj) {
			if(mSourceConfig != null)
			{
				mSourceConfig.release();
				mSourceConfig = null;
			}
			
			mSourceConfig = null;
			mSource = null;
			mSourceDataOutCallback = null;
			mCompleteMedia = 0;
			mSourceMediaType = 0;
			mAudioPtsOffset = 0;
			mLastAudioPts = 0;
			mStartAudioPts = -1;
			mVideoPtsOffset = 0;
			mLastVideoPts = 0;
			mStartVideoPts = -1;
			
		}	
	}
	
	
	/**
	 * Returns true in every case.
	 */
	public boolean resetAll() {
		if(mMsgRunable != null){
			mResetIsWait = false;
			mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESET));
		}
		
		synchronized (mResetWait) {
			// This blocks the caller until the message thread has run resetWorking. If there is no
			// message thread, mResetIsWait is still true and it returns at once.
			while (mResetIsWait == false) {
				try {
					// The timed wait re-checks the flag every 5 ms, so a change made without
					// notify, as release does, is still seen.
					mResetWait.wait(5L);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 暂停播放
	 * 
	 */
	public void pause() {		
		if(mMsgRunable != null){
			mIsWait = false;
			mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_PAUSE));
		}
		
		synchronized (mWait) {
			while (mIsWait == false) {
				try {
					mWait.wait(5L);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 开始播放
	 * 
	 */
	public void resume() {
		// Not waited for; the source resumes later on the message thread.
		if(mMsgRunable != null){
			mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESUME));
		}		
	}

	/**
	 * Always returns true. The seek happens later on the message thread, and its end is reported
	 * through onSeekComplete.
	 */
	public boolean seek(long posUsc) {
		
		mSeekPos = posUsc;
		if(mMsgRunable != null){
			mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_SEEK));
		}		
		return true;
	}

	final void pauseWorking() {
		synchronized (mSyncObj) {
			if (mSource != null) {
				mSource.pause();
			}
		}
	}

	/**
	 * Runs on the message thread once every media type of the range has completed. The start pts
	 * are cleared so the next range's first pts becomes its base; initSource sets the offsets from
	 * the last pts. If initSource returns false, onFinished is sent from a new thread, not the
	 * message thread.
	 */
	final void changeSource() {
		// 更新
		this.mActionIndex++;
		this.mCompleteMedia = 0;
		this.mStartAudioPts = -1;
		this.mStartVideoPts = -1;
		boolean ready = initSource();
		if(!ready){
	        new Thread(new Runnable(){
	            public void run() {
	            	if(mSourceDataOutCallback != null){
	            		mSourceDataOutCallback.onFinished();
	            	}
	            }}, TAG + StringUtil.getRandomString()).start();
		}
	}

	/**
	 * Unlike the other Working methods, this one takes no lock.
	 */
	final void resumeWorking() {
		if (mSource != null) {
			mSource.resume();
		}
	}

	/**
	 * Rebuilds playback from the range that holds posUsc and starts the source there. Offsets and
	 * start pts are cleared, so the first output after a seek is rebased to 0. A negative position
	 * skips all of this, but onSeekComplete still fires.
	 */
	final void seekWorking(long posUsc) {
		synchronized (mSyncObj) {
			if (posUsc >= 0) {
			
				if(mSource != null){
					mSource.pause();
					mSource.setAudioDataCallback(null);
					mSource.setVideoDataCallback(null);
				}

				mActionIndex = 0;
				mLastAudioPts = 0;
				mLastVideoPts = 0;
				mAudioPtsOffset = 0;
				mVideoPtsOffset = 0;
				mCompleteMedia = 0;
				mStartAudioPts = -1;
				mStartVideoPts = -1;
				
				
				List<Range> list = mSourceConfig.getSourceActions();
				if(list != null){
					for (Range source : list) {					
						// Positions are measured on the joined timeline of all ranges. With ranges
						// of 2 s and 3 s and a seek to 3.5 s, the first range leaves 1.5 s, so
						// mActionIndex becomes 1. The second range goes negative, so the position
						// becomes 1.5 s plus that range's mStartPtsUs. A seek to 5 s or past it
						// takes the last range at or past its end, so that range ends at once.
						long durationUs = source.mEndPtsUse - source.mStartPtsUs;
						posUsc -= durationUs;
						if (posUsc < 0 || mActionIndex == list.size() - 1) {
							posUsc += durationUs;
							posUsc += source.mStartPtsUs;
							mSource = mSourceConfig.getSourceGroup().get(source.mId);
							mSource.selectSourceRange(source.mStartPtsUs, source.mEndPtsUse, source.mReverse);
							break;
						} else {
							this.mActionIndex++;
						}
					}
				}
				
				// The source is installed as in initSource, but the index comes from the loop
				// above and the offsets stay zero.
				mSourceMediaType = mSource.getSourceType();
				// 运行音频
				if ((mSourceMediaType & MediaSource.MEDIA_AUDIO) != 0) {
					mSource.setAudioDataCallback(mAudioDataOutCallback);
					// 开始之前 输出音频格式
					if(mSource.getAudioInfo() != null){
						mAudioDataOutCallback.onOutputFomatChanged(mSource.getAudioInfo());
					}
				} 

				// 输出视频
				if ((mSourceMediaType & MediaSource.MEDIA_VIDEO) != 0) {
					mSource.setVideoDataCallback(mVideoDataOutCallback);
					if(mSource.getVideoInfo() != null){
						mVideoDataOutCallback.onOutputFomatChanged(mSource.getVideoInfo());
					}
					
				} 

				if(mSourceDataOutCallback != null){
					mSourceDataOutCallback.onOutputTextureChanged(mSource.getOutputSurfaceTextureId());
				}
				
				// posUsc is now a source position: the offset within the range plus its
				// mStartPtsUs.
				mSource.startWidthTime(posUsc);
			}
		}
		// Called on the message thread, outside the lock.
		if(mStatusListener != null){
			mStatusListener.onSeekComplete();
		}
	}

	
	
	/**
	 * Restarts from the first range on a fresh timeline; used by resetAll and by loop playback.
	 * initSource takes mSyncObj again, which works because Java monitors are reentrant.
	 */
	final void resetWorking(){
		synchronized (mSyncObj) {

			mActionIndex = 0;
			mLastAudioPts = 0;
			mLastVideoPts = 0;
			mAudioPtsOffset = 0;
			mVideoPtsOffset = 0;
			mCompleteMedia = 0;
			mStartAudioPts = -1;
			mStartVideoPts = -1;
			
			initSource();
		}
		
	}


}
