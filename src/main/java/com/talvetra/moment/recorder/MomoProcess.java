/*
 * Turns an effects model into a running pipeline that decodes one or more clips, processes their
 * audio and video, and either shows them on a screen with audio playback (preview) or writes them
 * to a file through a hardware or software encoder (export). prepare builds the decoder sources,
 * the audio processors, the render sink and, in export, the encoder; a later prepare while a model
 * is still held goes to update, which rebuilds the cut actions and processors in place and reuses
 * decoders keyed by media path. start creates the source manager, whose mDataOutputCallback pushes
 * decoded formats, textures and PCM into the sink, and the sink's audio comes back through
 * onAudioSinkCallback to the player or encoder. Setup and teardown run under mSync, and release
 * raises mExitFlag, which the sink watches and _prepare lowers again. The usual call order is
 * output setters and setPitchShiftProcessMode, then prepare, then addScreenSurface and start, with
 * seek, pause and resmue while running.
 */
package com.talvetra.moment.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.PacketData;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions.DataProcessListener;
import com.talvetra.moment.config.MRecorderActions.OnProcessErrorListener;
import com.talvetra.moment.config.MRecorderActions.OnProcessProgressListener;
import com.talvetra.moment.mediautils.AudioMixerProcessor;
import com.talvetra.moment.mediautils.AudioPitchShiftProcessor;
import com.talvetra.moment.mediautils.AudioPlayer;
import com.talvetra.moment.mediautils.AudioPlayer.AudioPlayingPtsCallbackListener;
import com.talvetra.moment.mediautils.AudioProcessor;
import com.talvetra.moment.mediautils.AudioScaleProcessor;
import com.talvetra.moment.mediautils.AudioVolumeControl;
import com.talvetra.moment.mediautils.BasicMediaEncoderWrapper;
import com.talvetra.moment.mediautils.BasicMediaEncoderWrapper.OnMediaEncoderErrorListener;
import com.talvetra.moment.mediautils.BasicMediaEncoderWrapper.OnMediaEncoderProgressListener;
import com.talvetra.moment.mediautils.FilterRenderSink;
import com.talvetra.moment.mediautils.IndependentSurfaceTexture;
import com.talvetra.moment.mediautils.MediaDecoderWrapper;
import com.talvetra.moment.mediautils.MediaEncoderSoftWrapper;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.mediautils.MediaEncoderWrapper.OnFeedingTimestampFromOutter;
import com.talvetra.moment.mediautils.MediaRenderSink;
import com.talvetra.moment.mediautils.MediaRenderSink.OnRenderingToCodecListener;
import com.talvetra.moment.mediautils.MediaSink.AudioSinkCallback;
import com.talvetra.moment.mediautils.MediaSink.OnRenderFirstFrameListener;
import com.talvetra.moment.mediautils.MediaSink.VideoSinkCallback;
import com.talvetra.moment.mediautils.MediaSource;
import com.talvetra.moment.mediautils.MediaSourceConfig;
import com.talvetra.moment.mediautils.MediaSourceManager;
import com.talvetra.moment.mediautils.MediaSourceManager.DataOutPutCallback;
import com.talvetra.moment.mediautils.MediaSourceManager.SourceManagerStatusListener;
import com.talvetra.moment.mediautils.SharedEglContex;
import com.talvetra.moment.mediautils.SpeedControlProcesser;
import com.talvetra.moment.mediautils.cmds.AudioBackground;
import com.talvetra.moment.mediautils.cmds.AudioEffects;
import com.talvetra.moment.mediautils.cmds.AudioEffects.AudioSource;
import com.talvetra.moment.mediautils.cmds.EffectModel;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;
import com.talvetra.moment.mediautils.cmds.VideoFilter;
import com.talvetra.moment.render.ExternTextureInputRender;
import com.talvetra.moment.render.TextureInputAndRawDataoutputRender;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Implements the first-frame, audio-sink and audio-playing-position callbacks so the render sink
 * and the audio player can report straight back to this object.
 */
public class MomoProcess implements OnRenderFirstFrameListener, AudioSinkCallback, AudioPlayingPtsCallbackListener {

	/**
	 * SOFT selects MediaEncoderSoftWrapper, which is fed raw frames read back by a
	 * TextureInputAndRawDataoutputRender. CODEC selects MediaEncoderWrapper, which is fed through
	 * its input surface. The default mode is CODEC.
	 */
	public static final int MEDIA_ENCODER_MODE_SOFT = 0x0;
	public static final int MEDIA_ENCODER_MODE_CODEC = 0x1;

	private SharedEglContex sharedEglContex;
	MRConfig mConfig;
	MRCoreParameters mrCoreParameters;

	MediaRenderSink mMediaSink;
	FilterRenderSink filterRenderSink;
	MediaSourceManager mSourceManager;
	/**
	 * Created eagerly. release sets it to null, and _prepare creates a new one when it finds it
	 * null.
	 */
	MediaSourceConfig mSourceConfig = new MediaSourceConfig();
	private IndependentSurfaceTexture independentSurfaceTexture;

	MediaEncoderWrapper encoderCodecWrapper;

	MediaEncoderSoftWrapper encoderSoftWrapper;

	/**
	 * The active encoder, pointing at whichever typed wrapper initEncoder built. It stays null in
	 * preview mode, which is how onAudioSinkCallback and start tell export from preview.
	 */
	BasicMediaEncoderWrapper encoderWrapper;

	/**
	 * Held weakly so this object does not keep the view's holder alive. onVideoDataFormat reads it
	 * on the main thread to size the surface.
	 */
	WeakReference<SurfaceHolder> mHolder;

	String TAG = "MomoProcess";

	/**
	 * Output frame size. Zero means the size is taken from the first decoded source in
	 * createNewMediaSource, with width and height swapped for rotated clips.
	 */
	int mOutWidth = 0;
	int mOutHeight = 0;

	/**
	 * Output audio format defaults. A rate or channel count of zero or less is replaced from the
	 * first source, or falls back to 44100 Hz and one channel.
	 */
	private int mOutSampleRate = 44100;
	private int mOutChannels = 1;
	private int mOutBits = 16;
	private int mOutVideoFps = 20;
	private int mOutVideoBitrate = 3 * 1024 * 1024;
	private int mOutVideoRotation = 0;
	private int mOutAudioBitrate = 64 * 1024;
	private boolean mOutVideoUseCQ = true;
	/**
	 * Rate-control method and CRF value. They are passed only to the software encoder.
	 */
	private int mRcMethod = 2;
	private int mCrfConstant = 23;

	/**
	 * Sum of the clip lengths in the units source durations use, which the code derives as
	 * milliseconds times 1000. It is the denominator for progress.
	 */
	long mTotalDuration = 0;

	OnProcessProgressListener mProcessStatusListener;
	OnPlayingPositionListener mPlayingPositionListener;
	OnProcessErrorListener mErrorListener;
	OnPlayingStatusListener mPlayingStatusListener;
	OnLoopBackAgainListener mPlayingLoopListener;
	OnSeekCompleteListener mSeekCompleteListener;

	/**
	 * Lock under which mInternalErrorListener delivers errors to the user's listener.
	 */
	Object mErrorSync = new Object();

	EffectModel mEffectCofnig;

	private boolean mIsLoopbackMode = false;

	// Audio Related Processer
	AudioMixerProcessor mMixProcessor;
	AudioPlayer mAudioPlayer;
	AudioScaleProcessor mScaleProcessor;
	SpeedControlProcesser mSpeedControl;
	AudioVolumeControl mVolumeControlProcessor;

	/**
	 * Preview play state, read through isPlaying. It is set by start, seek, update and resmue, and
	 * cleared by pause, seek with pause and onFinished.
	 */
	boolean mIsPlaying = false;

	long mCurPlayingPts = 0;

	/**
	 * Highest absolute position seen so far from video or audio callbacks. It only grows until a
	 * loop restart or the finish callback sets it back to zero.
	 */
	long mLastPlayingPts = 0;

	Object mPlayingObj = new Object();

	/**
	 * Offset added to each decoded pts to give an absolute timeline position after a seek. It is
	 * zero until the first seek and after a loop restart.
	 */
	long mSeekStartPts = 0;

	/**
	 * Set once prepare or update succeeds. start returns false until it is set.
	 */
	private boolean mInitFlag = false;

	/**
	 * Set by seek(timeMs, true). It makes onRenderFirstFrame pause once the seeked frame is shown,
	 * and keeps onSeekComplete from resuming audio.
	 */
	boolean mSeekWithPause = false;

	/**
	 * Filled in _prepare with a sync-frame request. In iFrameOnly mode it is sent to the codec
	 * encoder before each frame is rendered to its surface.
	 */
	Bundle syncFrameParams = new Bundle();

	private boolean iFrameOnly = false;

	private int mediaEncoderMode = MEDIA_ENCODER_MODE_CODEC;

	/**
	 * Serialises hand-off of raw video frames to the software encoder.
	 */
	Object syncFrame = new Object();

	/**
	 * Renderer used by filterRenderSink in the independent-surface preview path; mRender below is
	 * the one owned by the main sink.
	 */
	ExternTextureInputRender filterRender;

	ExternTextureInputRender mRender;

	/**
	 * Given to the decoders, the codec encoder and the sink. Errors are forwarded to whichever
	 * user listener is set when the error happens, not the one set at setup time.
	 */
	private OnProcessErrorListener mInternalErrorListener = new OnProcessErrorListener() {

		@Override
		public void onErrorCallback(int what, int extra, String msg) {
			synchronized (mErrorSync) {
				if (mErrorListener != null)
					mErrorListener.onErrorCallback(what, extra, msg);
			}

		}

	};

	/**
	 * Set by start and cleared by stop and release. A second start while it is set returns true
	 * without doing anything.
	 */
	private boolean mIsProcessing = false;

	int filterRenderTextureId;

	/**
	 * Shared EGL context created from sharedEglContex. It is handed to every decoder, the sinks
	 * and the independent surface texture so textures made on one thread can be used on another.
	 */
	private EGL14Wrapper mSharedDumyContex;

	private BasicFilter mFilterGroup;

	private SurfaceTexture filterRenderTexture;

	/**
	 * Preview mode builds an AudioPlayer and no encoder. Export mode does the reverse.
	 */
	boolean mIsPreviewMode = false;

	/**
	 * Shared with the render sink. release sets it to true, and _prepare sets it back to false
	 * before handing it to a new sink.
	 */
	private AtomicBoolean mExitFlag = new AtomicBoolean(false);

	private Object mSync = new Object();

	/**
	 * When true in preview, decoded frames are drawn by the main sink into an extra surface
	 * texture, and filterRenderSink draws that texture, with filters, to the screen.
	 */
	private boolean useIndependentSurface = false;

	AudioPitchShiftProcessor pitchShiftProcessor;

	private String pitchShiftPath = null;

	/**
	 * Pitch mode passed to AudioPitchShiftProcessor. Zero stops setPitchShiftProcessMode from
	 * creating a processor.
	 */
	private int pitchMode = 6;

	public void setMediaEncoderMode(int mode) {
		mediaEncoderMode = mode;
	}

	/**
	 * Without a config every size in mrCoreParameters starts at zero, so _prepare fills them from
	 * the output size.
	 */
	public MomoProcess() {
		initParameter();
	}

	public MomoProcess(MRConfig config) {
		mConfig = config;
		initParameter();
	}

	/**
	 * Creates the process-wide EGL context; UinitGloabalEglResource releases it.
	 */
	public static void InitGloabalEglResource() {
		EGL14Wrapper.getGloableContex();
	}

	public static void UinitGloabalEglResource() {
		EGL14Wrapper.release();
	}

	@Override
	public void onRenderFirstFrame() {
		if (mSeekWithPause) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log4Cam.e(TAG, "tester =========== pause video after first frame !!!");
					pause();
					mSeekWithPause = false;
				}
			}).start();
		}
	}

	@Override
	public void onAudioSinkCallback(ByteBuffer buffer, int length, long pts) {
		PacketData data = new PacketData(length);
		buffer.position(0);
		data.getFrameBuffer().position(0);
		buffer.get(data.getFrameBuffer().array());
		data.setBuffInfo(length, 0, 0, pts, 0);
		data.getFrameBuffer().position(0);
		buffer.position(0);

		if (mAudioPlayer != null)
			mAudioPlayer.writeAudio(data);
		data.getFrameBuffer().position(0);
		if (encoderWrapper != null)
			encoderWrapper.putAudioData(data);

	}

	@Override
	public void onAudioPlayingPosition(long pts) {
		if (mMediaSink != null)
			mMediaSink.setCurAudioPlayingPts(pts);
	}

	public void setIFrameOnly(boolean iFrameOnly) {
		this.iFrameOnly = iFrameOnly;
	}

	/**
	 * Builds the core parameters from the config, or zeros without one. With a config, the video
	 * size stays zero so _prepare fills it from the output size. _prepare also replaces the encode
	 * size, and replaces bitrate and fps when the output values are non-zero.
	 */
	public void initParameter() {
		mrCoreParameters = new MRCoreParameters();
		if (mConfig != null) {
			mrCoreParameters.videoWidth = 0;
			mrCoreParameters.videoHeight = 0;
			mrCoreParameters.visualWidth = mConfig.getVisualSize().getWidth();
			mrCoreParameters.visualHeight = mConfig.getVisualSize().getHeight();
			mrCoreParameters.encodeWidth = mConfig.getEncodeSize().getWidth();
			mrCoreParameters.encodeHeight = mConfig.getEncodeSize().getHeight();
			mrCoreParameters.videoBitrate = mConfig.getVideoBitRate();
			mrCoreParameters.videoFPS = mConfig.getVideoFPS();
			mrCoreParameters.crfLevel = mConfig.getCrfLevel();
		} else {
			mrCoreParameters.videoWidth = 0;
			mrCoreParameters.videoHeight = 0;
			mrCoreParameters.visualWidth = 0;
			mrCoreParameters.visualHeight = 0;
			mrCoreParameters.previewVideoWidth = 0;
			mrCoreParameters.previewVideoHeight = 0;
			mrCoreParameters.encodeWidth = 0;
			mrCoreParameters.encodeHeight = 0;
		}
	}

	/**
	 * Each listener setter swaps its field under mSync so it does not change while prepare, start
	 * or release are running.
	 */
	public void setOnStatusListener(OnProcessProgressListener listener) {
		synchronized (mSync) {
			mProcessStatusListener = listener;
		}

	}

	public void setOnPlayingListener(OnPlayingPositionListener listener) {
		synchronized (mSync) {
			mPlayingPositionListener = listener;
		}
	}

	public void setOnProcessErrorListener(OnProcessErrorListener listener) {
		synchronized (mSync) {
			mErrorListener = listener;
		}
	}

	public void setOnLoopbackListener(OnLoopBackAgainListener listener) {
		synchronized (mSync) {
			mPlayingLoopListener = listener;
		}
	}

	public void setPlayingStatusListener(OnPlayingStatusListener listener) {
		synchronized (mSync) {
			mPlayingStatusListener = listener;
		}
	}

	public void setmSeekCompleteListener(OnSeekCompleteListener listener) {
		synchronized (mSync) {
			mSeekCompleteListener = listener;
		}
	}

	/**
	 * Width and height are rounded down to a multiple of 16 by dropping the low four bits, so 1080
	 * becomes 1072 and 1280 stays 1280. A value below 16 becomes 0, which makes
	 * createNewMediaSource take the size from the source.
	 */
	public void setOutMediaVideoInfo(int w, int h, int videoFPS, int videoBitrate, int rotation, boolean useCQ) {
		synchronized (mSync) {
			mOutWidth = (w >> 4) << 4;
			mOutHeight = (h >> 4) << 4;
			mOutVideoBitrate = videoBitrate;
			mOutVideoFps = videoFPS;
			mOutVideoRotation = rotation;
			mOutVideoUseCQ = useCQ;
		}

	}

	/**
	 * Only the software encoder reads these values.
	 */
	public void setEncodeParam(int rcMethod, int crf) {
		synchronized (mSync) {
			mRcMethod = rcMethod;
			mCrfConstant = crf;
		}

	}

	public void setOutMediaVideoInfo(int w, int h, int videoFPS, int videoBitrate, boolean useCQ) {
		setOutMediaVideoInfo(w, h, videoFPS, videoBitrate, 0, useCQ);
	}

	/**
	 * Must be called before prepare and before setPitchShiftProcessMode, since both copy these
	 * values into the processors they build. Zero or negative rate and channels are resolved from
	 * the first source.
	 */
	public void setOutAudioInfo(int sampleRate, int channels, int bits, int bitrate) {
		synchronized (mSync) {
			mOutSampleRate = sampleRate;
			mOutChannels = channels;
			mOutBits = bits;
			mOutAudioBitrate = bitrate;
		}

	}

	/**
	 * Builds and prepares a decoder for one path. It returns null for a null path, a failed
	 * prepare, or a source whose size cannot fill an unset output size. The first source fills any
	 * unset output channels, rate and size. Later sources leave them alone because by then they
	 * are non-zero.
	 */
	private MediaSource createNewMediaSource(String mediaPath) {
		if (mediaPath == null)
			return null;
		MediaDecoderWrapper source = null;
		source = new MediaDecoderWrapper();
		source.setAudioOutputInfo(mOutSampleRate, mOutBits, mOutChannels);
		// 给每一个 decoder 设置共享上下文
		source.setmSharedContex(mSharedDumyContex);

		source.setProcessErrorListener(mInternalErrorListener);
		if (!source.prepare(mediaPath, MediaSource.MEDIA_VA)) {
			return null;
		} else {
			source.setExitAuto(false);
		}
		if (mOutChannels <= 0) {
			mOutChannels = source.getAudioSampleChannels();
			if (mOutChannels <= 0) {
				mOutChannels = 1;
			}

		}
		if (mOutSampleRate <= 0) {
			mOutSampleRate = source.getAudioSampleRate();
			if (mOutSampleRate <= 0) {
				mOutSampleRate = 44100;
			}

		}
		if (mOutWidth == 0 || mOutHeight == 0) {
			int rotation = source.getRotation();
			// Rotated clips swap dimensions, so a 1920x1080 source tagged 90 degrees gives a
			// 1080x1920 output.
			if (rotation == 90 || rotation == 270) {
				mOutWidth = source.getHeight();
				mOutHeight = source.getWidth();
			} else {
				mOutWidth = source.getWidth();
				mOutHeight = source.getHeight();

			}
			if (mOutWidth <= 0 || mOutHeight <= 0)
				return null;
		}

		return source;
	}

	private void initFilter(List<VideoFilter> list) {
		if (list != null) {
			for (VideoFilter filter : list) {
				filter.getFilterType();
			}
		}
	}

	/**
	 * Must run after _prepare has finalised mrCoreParameters, because both encoders read their
	 * size, fps, bitrate, GOP and rotation from it. It returns the result of startEncoding, and
	 * _prepare releases everything on false.
	 */
	private boolean initEncoder(String path) {
		if (mediaEncoderMode == MEDIA_ENCODER_MODE_SOFT) {
			encoderSoftWrapper = new MediaEncoderSoftWrapper();
			encoderSoftWrapper.setMediaVideoColorFormat(0);

			// Duration left after any seek offset. The soft encoder uses it for progress.
			encoderSoftWrapper.setMediaDuration(mTotalDuration - mSeekStartPts);
			encoderSoftWrapper.setMediaEncoderProgressListener(new OnMediaEncoderProgressListener() {

				@Override
				public void onUpdateProgress(int progress) {
					// Progress arrives as a percentage and is scaled to 0..1, so 45 is reported as
					// 0.45.
					if (mProcessStatusListener != null) {
						if (mTotalDuration != 0) {
							mProcessStatusListener.onProcessProgress((float) (progress / 100.0));
						}
					}
				}
			});

			encoderSoftWrapper.setMediaEncoderErrorListener(new OnMediaEncoderErrorListener() {

				@Override
				public void onError(int error, int extra, String msg) {
					if (mErrorListener != null) {
						// Every soft-encoder error reaches the user as code -402 with extra 0,
						// whatever values the encoder passed.
						mErrorListener.onErrorCallback(-402, 0, "soft encoder error ");
					}
				}

			});

			encoderSoftWrapper.setMediaVideoCrfLevel(mCrfConstant);

			encoderSoftWrapper.setMediaVideoRcMethod(mRcMethod);

			encoderSoftWrapper.setMediaVideoGopSize(mrCoreParameters.videoGopSize);

			encoderSoftWrapper.setMediaVideoRotation(mrCoreParameters.videoRotation);

			encoderSoftWrapper.setVideoInfo(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight,
					mrCoreParameters.videoFPS, mrCoreParameters.videoBitrate);
			encoderSoftWrapper.setAudioInfo(mOutSampleRate, mOutChannels, mOutAudioBitrate);

			this.encoderWrapper = encoderSoftWrapper;

		} else {
			encoderCodecWrapper = new MediaEncoderWrapper();

			encoderCodecWrapper.setProcessErrorListener(mInternalErrorListener);

			// 变速控制模式，动态改编码时间戳
			if (mSpeedControl != null) {

				encoderCodecWrapper.setVideoFeedingTimeStampListener(new OnFeedingTimestampFromOutter() {

					@Override
					public long getCurVideoFramePts() {

						return getHeaderFramePts();
					}

				});

			}
			encoderCodecWrapper.setVideoInfo(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight, mrCoreParameters.videoFPS,
					mrCoreParameters.videoBitrate, mrCoreParameters.videoGopSize, mrCoreParameters.videoRotation, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);

			encoderCodecWrapper.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels, mOutAudioBitrate, 8192);

			if (mOutVideoUseCQ) {
				encoderCodecWrapper.setEnableConstantQuality();
			}
			if (mSpeedControl != null) {
				encoderCodecWrapper.setVideoFeedingTimeStampListener(new OnFeedingTimestampFromOutter() {

					@Override
					public long getCurVideoFramePts() {

						return getHeaderFramePts();
					}

				});

			}

			this.encoderWrapper = encoderCodecWrapper;
		}

		// The output path is set after all format settings and right before encoding starts.
		encoderWrapper.setMediaOutputPath(path);

		return encoderWrapper.startEncoding();

	}

	/**
	 * Rejects a null activity or model. An output path is required unless in preview.
	 */
	public boolean prepare(Activity activity, EffectModel cfg, String outputFilePath, boolean isPreview) {
		synchronized (mSync) {
			if (activity == null || cfg == null) {
				return false;
			}

			if (!isPreview && outputFilePath == null)
				return false;
			mIsPreviewMode = isPreview;

			return _prepare(activity, cfg, outputFilePath);

		}

	}

	/**
	 * Parses the model from a config file; a parse that yields null fails the prepare.
	 */
	public boolean prepare(Activity activity, String configFile, String outputFile, boolean isPreview) {
		synchronized (mSync) {
			if (configFile == null)
				return false;

			if (!isPreview && outputFile == null)
				return false;

			mIsPreviewMode = isPreview;
			EffectModel cfg = EffectModel.getEffectModel(configFile);
			return cfg != null && _prepare(activity, cfg, outputFile);
		}
	}

	/**
	 * Creates the pitch processor at most once, and not at all for mode 0. It copies the current
	 * audio format, so call it after setOutAudioInfo and before prepare, which is when it joins
	 * the audio chain. release sets it back to null, so after a release it must be called again.
	 */
	public void setPitchShiftProcessMode(String tmpProcessDataPath, String pitchFilePath, int mode, DataProcessListener listener) {
		pitchMode = mode;
		if (pitchShiftProcessor == null && pitchMode != 0) {
			pitchShiftProcessor = new AudioPitchShiftProcessor();
			pitchShiftProcessor.setTmpLocalDataPath(tmpProcessDataPath);
			pitchShiftProcessor.setProcessProgressListener(listener);
			pitchShiftPath = pitchFilePath;
			pitchShiftProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
			pitchShiftProcessor.initAudioPitchShift(pitchFilePath, pitchMode);

		}

	}

	@TargetApi(16)
	private boolean _prepare(Activity activity, EffectModel cfg, String outputFilePath) {
		synchronized (mSync) {
			boolean isNeedVideoSource = true;
			// release sets handler to null, so it is recreated here for onVideoDataFormat to post
			// to.
			if (handler == null)
				handler = new Handler(Looper.getMainLooper());
			mCurPlayingPts = 0;

			if (mEffectCofnig == null) {
				mEffectCofnig = cfg;
				mTotalDuration = 0;

				if (sharedEglContex == null) {
					sharedEglContex = new SharedEglContex();
				}

				if (mSharedDumyContex == null && sharedEglContex != null) {
					mSharedDumyContex = sharedEglContex.createSharedEglContex(null);
				}

				if (mSourceConfig == null) {
					mSourceConfig = new MediaSourceConfig();
				}
				VideoEffects video = mEffectCofnig.getVideoEffects();
				AudioEffects audio = mEffectCofnig.getAudioEffects();

				if (video != null) {

					// Video Cuts Parse, and get total duration
					List<VideoCut> cuts = video.getVideoCuts();
					// Each cut with a media path becomes a decoder plus a time-range action, and
					// adds its length to the total, clipped at the source end. A cut of 2000 to
					// 10000 on an 8,000,000 source has 10,000,000 > 8,000,000, so it adds
					// 8,000,000 - 2,000,000 = 6,000,000.
					if (cuts != null && cuts.size() > 0) {
						for (VideoCut cut : cuts) {
							if (cut.getMedia() != null) {
								MediaSource source = createNewMediaSource(cut.getMedia());

								if (source == null) {
									release();
									return false;
								} else {
									mSourceConfig.addSource(cut.getMedia(), source);
									mSourceConfig.addActions(cut.getMedia(), cut.getStart() * 1000L, cut.getEnd() * 1000L, cut.isReverse());
									long curDu = source.getDuration();
									if (cut.getEnd() * 1000L > curDu) {
										mTotalDuration += curDu - cut.getStart() * 1000L;
									} else {
										mTotalDuration += (cut.getEnd() - cut.getStart()) * 1000L;
									}
								}
							}
						}

						// Cuts that produced no duration fail the prepare.
						if (mTotalDuration == 0) {
							release();
							return false;
						}

						isNeedVideoSource = false;
					} else {
						// With no cuts, the model's single media path is used with start 0 and end
						// -1, and its duration becomes the total.
						if (mEffectCofnig.getMediaPath() != null) {
							MediaSource source = createNewMediaSource(mEffectCofnig.getMediaPath());
							if (source == null) {
								release();
								return false;
							}

							mSourceConfig.addSource(mEffectCofnig.getMediaPath(), source);
							mSourceConfig.addActions(mEffectCofnig.getMediaPath(), 0, -1);

							mTotalDuration = source.getDuration();
							isNeedVideoSource = false;
						} else {
							release();
							return false;
						}

					}

					List<TimeRangeScale> timeScales = video.getTimeRangeScales();

					// A speed-control processor is made whenever video effects exist. The audio
					// scale processor is made only when time-range scales are given.
					mSpeedControl = new SpeedControlProcesser();

					if (timeScales != null && timeScales.size() > 0) {
						mSpeedControl.setSpeedControlList(timeScales);
						mScaleProcessor = new AudioScaleProcessor();
						mScaleProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
						mScaleProcessor.setSpeedControlList(timeScales);
						mScaleProcessor.prepare();
					}

					initFilter(video.getVideoFilters());
				}

				// Still true only when the model has no video effects; the model's media path is
				// then the single source.
				if (isNeedVideoSource) {
					if (mEffectCofnig.getMediaPath() != null) {
						MediaSource source = createNewMediaSource(mEffectCofnig.getMediaPath());

						if (source == null) {
							release();
							return false;
						}

						mSourceConfig.addSource(mEffectCofnig.getMediaPath(), source);
						mSourceConfig.addActions(mEffectCofnig.getMediaPath(), 0, -1);
						mTotalDuration = source.getDuration();
					} else {
						release();
						return false;
					}
				}

				if (audio != null) {
					List<AudioBackground> bgs = audio.getAudioBackgrounds();
					AudioSource asource = audio.getAudioSource();
					// Each background with a path builds a new mixer and replaces mMixProcessor,
					// so the last such background is the one kept. The source-audio ratio defaults
					// to 1.0 and is mixed against each background's ratio.
					if (bgs != null) {
						float musicRaio = asource == null ? 1.0f : asource.getRatio();
						for (AudioBackground bg : bgs) {
							if (bg.getBgPath() != null) {
								mMixProcessor = new AudioMixerProcessor();
								mMixProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
								boolean res = mMixProcessor.prepare(bg.getBgPath(), bg.getStart(), bg.getEnd());
								if (!res) {
									Log4Cam.e(TAG, "Init Audio Mixer error !! Audio File [" + bg.getBgPath() + "] maybe not exist !!");
									release();
									return false;
								}

								mMixProcessor.setMixRaio(musicRaio, bg.getRatio());
							}
						}

					} else {
						// With no backgrounds, a source-audio ratio is applied through a plain
						// volume processor.
						if (asource != null) {
							mVolumeControlProcessor = new AudioVolumeControl();
							mVolumeControlProcessor.setAudioRatio(asource.getRatio());
						}

					}

				}

				syncFrameParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);

				// Encode size is the output size rounded down to a multiple of 16. An output of
				// 1080x1920 taken from a source encodes at 1072x1920, while videoWidth and the
				// preview size keep 1080.
				int alignedOutWidth = (mOutWidth >> 4) << 4;
				int alignedOutHeight = (mOutHeight >> 4) << 4;

				if (mrCoreParameters.videoWidth == 0 || mrCoreParameters.videoHeight == 0) {
					mrCoreParameters.videoWidth = mOutWidth;
					mrCoreParameters.videoHeight = mOutHeight;
				}

				mrCoreParameters.encodeWidth = alignedOutWidth;
				mrCoreParameters.encodeHeight = alignedOutHeight;

				if (mrCoreParameters.previewVideoHeight == 0 || mrCoreParameters.previewVideoWidth == 0) {
					mrCoreParameters.previewVideoWidth = mOutWidth;
					mrCoreParameters.previewVideoHeight = mOutHeight;
				}

				// Output settings override the config values only when non-zero; the defaults are
				// non-zero, so they apply unless set to 0.
				if (mOutVideoBitrate != 0) {
					mrCoreParameters.videoBitrate = mOutVideoBitrate;
				}

				if (mOutVideoFps != 0) {
					mrCoreParameters.videoFPS = mOutVideoFps;
				}

				if (mOutVideoRotation != 0) {
					mrCoreParameters.videoRotation = mOutVideoRotation;
				}
				// Soft export needs a renderer that reads pixels back for the encoder. Preview and
				// codec export use the external-texture renderer.
				if (mIsPreviewMode || mediaEncoderMode == MEDIA_ENCODER_MODE_CODEC) {
					mRender = new ExternTextureInputRender(mrCoreParameters);
				} else if (!mIsPreviewMode && mediaEncoderMode == MEDIA_ENCODER_MODE_SOFT) {
					mRender = new TextureInputAndRawDataoutputRender(mrCoreParameters);
				}

				MediaRenderSink mediaSink = new MediaRenderSink();
				mediaSink.setSharedContex(mSharedDumyContex);
				mediaSink.addRenderHandler(mRender);
				// if in preview mode ,no output stream data
				if (!mIsPreviewMode) {
					if (!initEncoder(outputFilePath)) {
						// Init Encoder Error
						release();
						return false;
					}
					if (pitchShiftProcessor != null)
						mediaSink.addAudioPcmProcessor(pitchShiftProcessor);
					mediaSink.addAudioPcmProcessor(mScaleProcessor);

					if (mMixProcessor != null) {
						mediaSink.addAudioPcmProcessor(mMixProcessor);

					} else if (mVolumeControlProcessor != null) {
						mediaSink.addAudioPcmProcessor(mVolumeControlProcessor);
					}

					if (mediaEncoderMode == MEDIA_ENCODER_MODE_SOFT) {
						// Soft mode gets raw frames from the sink, wraps them with their pts and
						// pushes them to the encoder under syncFrame.
						mediaSink.setVideoSinkCallback(new VideoSinkCallback() {

							@Override
							public void onVideoSinkCallback(ByteBuffer buffer, int length, long pts) {
								synchronized (syncFrame) {
									PacketData data = new PacketData(buffer);
									data.setBuffInfo(length, 0, 0, pts, 0);
									if (encoderWrapper != null) {
										encoderWrapper.putVideoData(data);
									}
								}

							}
						});
					} else {
						if (encoderWrapper instanceof MediaEncoderWrapper) {
							// In iFrameOnly mode a sync frame is requested before each render to
							// the codec surface.
							if (iFrameOnly) {

								mediaSink.setRenderingToCodecListener(new OnRenderingToCodecListener() {

									@Override
									public void onRenderingToCodec() {
										((MediaEncoderWrapper) encoderWrapper).setParams(syncFrameParams);

									}
								});
							}
							// Codec mode renders straight into the encoder's input surface.
							mediaSink.setCodecSurface(encoderCodecWrapper.getVideoCodecSurface());
						}
					}

				} else {
					// Preview replaces the encoder with an audio player, which reports its playing
					// pts back through onAudioPlayingPosition. The player's processors use the
					// same order as export.
					mAudioPlayer = new AudioPlayer();
					mAudioPlayer.setAudioPlayingPtsCallbackListener(this);
					if (!mAudioPlayer.prepare(mOutSampleRate, mOutBits, mOutChannels)) {
						release();
						return false;
					}

					if (mAudioPlayer != null) {
						mAudioPlayer.addAudioProcessor(pitchShiftProcessor);
						mAudioPlayer.addAudioProcessor(mScaleProcessor);
						if (mMixProcessor != null) {
							mAudioPlayer.addAudioProcessor(mMixProcessor);
						} else if (mVolumeControlProcessor != null) {
							mAudioPlayer.addAudioProcessor(mVolumeControlProcessor);
						}
					}
				}
				mediaSink.setVideoSpeedControlProcessor(mSpeedControl);
				// provide for MediaSink to catch Encoder's Error
				mediaSink.setProcessErrorListener(this.mInternalErrorListener);

				// Sink audio returns to onAudioSinkCallback, which fans it out to the player or
				// the encoder.
				mediaSink.setAudioSinkCallback(this);

				mMediaSink = mediaSink;

				// release raised the exit flag, so it is lowered again for the new sink.
				mExitFlag.set(false);
				mMediaSink.setRenderExitFlag(mExitFlag);

				// In independent-surface preview, play positions from the main sink are passed to
				// the filter sink.
				if (mIsPreviewMode && useIndependentSurface) {
					mMediaSink.setPlayingPositionListener(new MediaRenderSink.OnPlayingPositionListener() {

						@Override
						public void onPlayingPosition(long pts) {
							if (filterRenderSink != null)
								filterRenderSink.setPlayPts(pts);

						}
					});

					filterRenderSink = new FilterRenderSink();
					filterRender = new ExternTextureInputRender(mrCoreParameters);

					filterRenderSink.setSharedContex(mSharedDumyContex);
					filterRenderSink.setTextureInputRender(filterRender);

				}
				mInitFlag = true;
				return true;

			} else {
				// 全局Config Object不空，则直接为update模式
				return update(cfg);
			}

		}
	}

	/**
	 * Rebuilds the timeline while keeping decoders, sinks and encoder. Source and audio are paused
	 * and all actions cleared, but decoders stay cached by media path and are reused. Unlike
	 * _prepare, a cut whose source cannot be built is skipped rather than failing. It returns
	 * false when the model has neither video nor audio effects, by which point the actions and
	 * total have already been rebuilt.
	 */
	private boolean update(EffectModel cfg) {
		if (mSourceManager != null) {
			mSourceManager.pause();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
		mSourceConfig.clearAllActions();
		mTotalDuration = 0;

		// 重建视频播放链路
		VideoEffects video = cfg.getVideoEffects();
		List<VideoCut> cuts = video != null ? video.getVideoCuts() : null;
		if (cuts != null && cuts.size() > 0) {
			for (VideoCut cut : cuts) {
				MediaSource source = (MediaSource) mSourceConfig.getSourceGroup().get(cut.getMedia());
				if (source == null) {
					source = createNewMediaSource(cut.getMedia());

					if (source == null) {
						continue;
					} else {
						mSourceConfig.addSource(cut.getMedia(), source);
					}
				}

				mSourceConfig.addActions(cut.getMedia(), cut.getStart() * 1000L, cut.getEnd() * 1000L, cut.isReverse());
				long curDu = source.getDuration();
				if (cut.getEnd() * 1000L > curDu) {
					mTotalDuration += (curDu - cut.getStart() * 1000L);
				} else {
					mTotalDuration += ((cut.getEnd() - cut.getStart()) * 1000L);
				}

			}

		} else {

			if (cfg.getMediaPath() != null) {
				MediaSource source = (MediaSource) mSourceConfig.getSourceGroup().get(cfg.getMediaPath());

				if (source == null) {
					source = createNewMediaSource(cfg.getMediaPath());
					if (source == null) {
						return false;
					} else {
						mSourceConfig.addSource(cfg.getMediaPath(), source);
					}
				}

				mSourceConfig.addActions(cfg.getMediaPath(), 0, -1);
				mTotalDuration = source.getDuration();
			} else {
				return false;
			}
		}

		VideoEffects videoEffects = cfg.getVideoEffects();
		AudioEffects audioEffects = cfg.getAudioEffects();

		List<AudioProcessor> audioProcessors = new ArrayList<AudioProcessor>();

		// 缓存变调处理器
		if (pitchShiftProcessor != null) {
			// The pitch processor is reset and placed first so it keeps the same position in the
			// chain.
			pitchShiftProcessor.reset();
			audioProcessors.add(pitchShiftProcessor);
		}

		if (videoEffects != null || audioEffects != null) {

			if (videoEffects != null) {
				List<TimeRangeScale> scales = videoEffects.getTimeRangeScales();
				// Speed control is kept and given the new scale list, which may be null to clear
				// scaling.
				if (mSpeedControl == null) {
					mSpeedControl = new SpeedControlProcesser();
				}

				mSpeedControl.setSpeedControlList(scales);

				if (scales != null) {

					if (mScaleProcessor == null) {
						mScaleProcessor = new AudioScaleProcessor();
						mScaleProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
						mScaleProcessor.setSpeedControlList(scales);
						mScaleProcessor.prepare();
					} else {
						mScaleProcessor.setSpeedControlList(scales);
					}
					audioProcessors.add(mScaleProcessor);
				}

			} else {
				if (mSpeedControl == null) {
					mSpeedControl = new SpeedControlProcesser();
				}

				mSpeedControl.setSpeedControlList(null);
			}
			if (audioEffects != null) {

				List<AudioBackground> bgs = audioEffects.getAudioBackgrounds();
				AudioSource asource = audioEffects.getAudioSource();

				if (bgs != null) {
					// Only the first background is used here. The old mixer is released and a new
					// one prepared for it.
					float musicRaio = asource == null ? 1.0f : audioEffects.getAudioSource().getRatio();
					// 只使用第一段背景音乐
					Iterator<AudioBackground> bgIterator = bgs.iterator();
					if (bgIterator.hasNext()) {
						AudioBackground bg = bgIterator.next();
						if (mMixProcessor != null) {
							mMixProcessor.release();
							mMixProcessor = null;
						}
						mMixProcessor = new AudioMixerProcessor();
						mMixProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
						boolean res = mMixProcessor.prepare(bg.getBgPath(), bg.getStart(), bg.getEnd());
						if (!res) {
							Log4Cam.e(TAG, "Init Audio Mixer error !! Audio File [" + bg.getBgPath() + "] maybe not exist !!");
							return false;
						}

						mMixProcessor.setMixRaio(musicRaio, bg.getRatio());
					}

				} else {
					// Without backgrounds the mixer is dropped, and a volume processor is built if
					// a source ratio is given.
					if (mMixProcessor != null) {
						mMixProcessor.release();
						mMixProcessor = null;
					}
					if (asource != null) {
						mVolumeControlProcessor = new AudioVolumeControl();
						mVolumeControlProcessor.setAudioRatio(asource.getRatio());

					}
				}

			}
			// The mixer takes precedence over the volume processor, matching the chains built in
			// _prepare.
			if (mMixProcessor != null) {
				mMixProcessor.reset();
				audioProcessors.add(mMixProcessor);
			} else if (mVolumeControlProcessor != null) {
				audioProcessors.add(mVolumeControlProcessor);
			}

			// The new processor list goes to the player in preview and to the sink in export.
			if (mIsPreviewMode) {
				if (mAudioPlayer != null) {
					mAudioPlayer.reset();
					mAudioPlayer.addAudioProcessList(audioProcessors);
				}
			} else {
				if (mMediaSink != null) {
					mMediaSink.addAudioPcmProcessor(audioProcessors);
				}
			}

			// The sink and all sources are reset so playback restarts on the new actions, then
			// audio resumes.
			if (mMediaSink != null) {
				mMediaSink.setVideoSpeedControlProcessor(mSpeedControl);
				mMediaSink.reset();
			}

			if (mSourceManager != null) {
				mSourceManager.resetAll();
			}
			mEffectCofnig = cfg;

			mIsPlaying = true;
			if (mAudioPlayer != null)
				mAudioPlayer.resume();
			mInitFlag = true;
			return true;
		} else {
			Log4Cam.e(TAG, "Config file error !");
			return false;
		}

	}

	/**
	 * Pauses the sink, the audio player and the sources. The paused callback fires on a new
	 * thread.
	 */
	public void pause() {
		if (mMediaSink != null)
			mMediaSink.pause();

		if (mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
		if (mSourceManager != null) {
			mSourceManager.pause();
		}
		mIsPlaying = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mPlayingStatusListener != null)
					mPlayingStatusListener.onPlayingPaused();
			}
		}).start();

	}

	/**
	 * Mirror of pause, but no status callback is sent.
	 */
	public void resmue() {
		if (mMediaSink != null)
			mMediaSink.resume();
		if (mAudioPlayer != null)
			mAudioPlayer.resume();
		if (mSourceManager != null) {
			mSourceManager.resume();
		}
		mIsPlaying = true;
	}

	/**
	 * Needs a successful prepare, and does nothing more if already processing. The sink is
	 * prepared and its preview started before the source manager exists, so decoded frames have a
	 * consumer; recording starts only when an encoder exists. The source manager is created once,
	 * and its start result decides the return value, leaving mIsProcessing false on failure.
	 */
	public boolean start() {
		synchronized (mSync) {
			if (!mInitFlag) { return mInitFlag; }

			if (mIsProcessing) { return true; }

			if (mMediaSink != null) {
				// 让MediaSink监听第一帧渲染回调，如果需要的话
				mMediaSink.setOnRenderFirstFrame(this);
				mMediaSink.prepare();
				mMediaSink.startPreview();

				if (encoderWrapper != null) {
					mMediaSink.startRecording();
				}

			}

			if (filterRenderSink != null && mIsPreviewMode) {
				filterRenderSink.prepare();
				filterRenderSink.startPreview();

			}

			if (mSourceManager == null) {
				mSourceManager = new MediaSourceManager();
				mSourceManager.setLoopPlayback(mIsLoopbackMode);
				mSourceManager.addSourceGroup(mSourceConfig);
				mSourceManager.setDataOutputCallback(mDataOutputCallback);
				mSourceManager.setStatusListener(new SourceManagerStatusListener() {

					@Override
					public void onSeekComplete() {
						// After a seek, audio resumes unless the seek asked to stay paused.
						if (mSeekCompleteListener != null)
							mSeekCompleteListener.onSeekComplete();
						if (mAudioPlayer != null && !mSeekWithPause)
							mAudioPlayer.resume();

					}
				});
				if (!mIsPreviewMode) {
					// Export runs with exit mode 1 instead of the manager's default.
					mSourceManager.setExitMode(1);
				}
				if (!mSourceManager.start())
					return false;
			}

			mIsProcessing = true;
			mIsPlaying = true;
			return true;
		}

	}

	/**
	 * The loop flag reaches the source manager only when start creates it; use setLoopBack once it
	 * is running.
	 */
	public boolean start(boolean isLoopBack) {
		this.mIsLoopbackMode = isLoopBack;
		return start();
	}

	/**
	 * Only releases when start has succeeded; otherwise call release directly.
	 */
	public void stop() {
		synchronized (mSync) {
			if (mIsProcessing) {
				mIsProcessing = false;
				this.release();
			}
		}

	}

	/**
	 * Head pts of the speed-control processor, or -1 without one. The codec encoder reads it to
	 * timestamp video frames.
	 */
	final long getHeaderFramePts() {
		long pts = -1;
		if (mSpeedControl != null) {
			pts = mSpeedControl.getHeadPts();
		}
		return pts;
	}

	/**
	 * Call after prepare, since the sinks are created there. In independent-surface preview, the
	 * main sink renders into a new surface texture of the output size. Its frame-available
	 * callback makes filterRenderSink draw that texture to the holder's surface. Otherwise the
	 * main sink draws straight to the holder's surface.
	 */
	public void addScreenSurface(SurfaceHolder surfaceHolder) {
		mHolder = new WeakReference<SurfaceHolder>(surfaceHolder);

		if (mIsPreviewMode) {
			if (useIndependentSurface) {
				// 单独开启独立的SurfaceTexture
				independentSurfaceTexture = new IndependentSurfaceTexture(mSharedDumyContex);
				independentSurfaceTexture.setDefaultBufferSize(mOutWidth, mOutHeight);
				filterRenderTexture = independentSurfaceTexture.createSurfaceTexture();
				filterRenderTextureId = independentSurfaceTexture.getmSurfaceTextureId();

				if (filterRenderTexture != null)
					filterRenderTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

						@Override
						public void onFrameAvailable(SurfaceTexture surfaceTexture) {
							if (filterRenderSink != null) {
								filterRenderSink.textureFrameAvailable(surfaceTexture);
							}
						}
					});

				if (filterRenderSink != null) {
					filterRenderSink.setScreenSurface(mHolder.get().getSurface());
				}

				if (mMediaSink != null)
					mMediaSink.setScreenSurface(filterRenderTexture);

			} else {
				if (mMediaSink != null) {
					mMediaSink.setScreenSurface(mHolder.get().getSurface());
				}
			}

		} else {
			if (mMediaSink != null)
				mMediaSink.setScreenSurface(mHolder.get().getSurface());
		}

	}

	/**
	 * Teardown order: exit flags are raised first so render and encoder loops can stop before
	 * their objects go away. Preview sources stop looping and pause before release, sources and
	 * sinks are released before the encoder stops, and the shared EGL context is released last.
	 * Clearing mEffectCofnig makes the next prepare do a full build instead of an update.
	 */
	public void release() {
		synchronized (mSync) {

			mExitFlag.set(true);

			if (encoderWrapper != null && encoderWrapper instanceof MediaEncoderSoftWrapper) {
				((MediaEncoderSoftWrapper) encoderWrapper).setExitFlag(true);
			}

			if (mSourceManager != null) {
				if (mIsPreviewMode) {
					mSourceManager.setLoopPlayback(false);
					mSourceManager.pause();
				}
			}

			if (mSourceManager != null) {
				mSourceManager.release();
				mSourceManager = null;
			}
			if (mSourceConfig != null) {
				mSourceConfig.release();
				mSourceConfig = null;
			}

			if (mMediaSink != null) {
				mMediaSink.release();
				mMediaSink = null;
			}

			if (filterRenderSink != null) {
				filterRenderSink.release();
				filterRenderSink = null;
			}

			if (independentSurfaceTexture != null) {
				independentSurfaceTexture.releaseSurfaceTexture();
				independentSurfaceTexture = null;
			}

			if (mMixProcessor != null) {
				mMixProcessor.release();
				mMixProcessor = null;
			}

			if (mSpeedControl != null) {
				mSpeedControl.release();
				mSpeedControl = null;
			}

			if (mScaleProcessor != null) {
				mScaleProcessor.release();
				mScaleProcessor = null;
			}

			if (pitchShiftProcessor != null) {
				pitchShiftProcessor.release();
				pitchShiftProcessor = null;
			}

			if (mRender != null)
				mRender = null;

			if (encoderWrapper != null) {
				encoderWrapper.stopEncoding();
				encoderWrapper = null;
			}

			if (mAudioPlayer != null) {
				mAudioPlayer.release();
				mAudioPlayer = null;
			}

			if (handler != null) {
				handler = null;
			}

			if (sharedEglContex != null) {

				sharedEglContex.releaseSharedEglConetx();
				sharedEglContex = null;
				mSharedDumyContex = null;
			}

			mHolder = null;

			mEffectCofnig = null;

			mIsProcessing = false;
		}

	}

	/**
	 * The filter group goes to the filter sink in independent-surface preview and to the main sink
	 * otherwise.
	 */
	public void addFilters(BasicFilter filters) {
		this.mFilterGroup = filters;
		if (filterRenderSink != null && mIsPreviewMode && useIndependentSurface) {
			filterRenderSink.addFilters(this.mFilterGroup);
		} else {
			if (mMediaSink != null)
				mMediaSink.addFilters(this.mFilterGroup);
		}

	}

	/**
	 * Export never reports playing.
	 */
	public boolean isPlaying() {
		if (mIsPreviewMode)
			return mIsPlaying;
		else
			return false;
	}

	/**
	 * Changes the background-music level live; it has no effect without a mixer.
	 */
	public void setPlayingMusicAudioRatio(float ratio) {
		if (mMixProcessor != null)
			mMixProcessor.setMusicRatio(ratio);
	}

	/**
	 * Changes the source-audio level on the mixer and on the volume processor, whichever exist.
	 */
	public void setPlayingSrcAudioRatio(float ratio) {
		if (mMixProcessor != null)
			mMixProcessor.setSrcRatio(ratio);

		if (mVolumeControlProcessor != null) {
			mVolumeControlProcessor.setAudioRatio(ratio);
		}

	}

	/**
	 * Takes milliseconds and works in ms times 1000, and only after start has created the source
	 * manager. Sink, mixer and player are reset, and speed control and scale restart from the seek
	 * point. mSeekStartPts becomes the offset for reported positions. seek(3000) sets 3,000,000,
	 * and a decoded pts of 500,000 is then reported as 3,500,000, which onPlaying receives as
	 * 3500.
	 */
	public void seek(long timeMs) {
		if (mSourceManager != null) {
			mSourceManager.pause();

			if (mMediaSink != null) {
				mMediaSink.reset();
			}
			if (mSpeedControl != null) {
				mSpeedControl.reset();
				mSpeedControl.setStartPts(timeMs * 1000);
			}
			if (mMixProcessor != null) {
				mMixProcessor.reset();
			}
			if (mScaleProcessor != null) {
				mScaleProcessor.reset();
				mScaleProcessor.setStartPts(timeMs * 1000);
			}

			if (mAudioPlayer != null) {
				mAudioPlayer.reset();
			}

			mIsPlaying = true;

			mSeekStartPts = timeMs * 1000;

			mSourceManager.seek(timeMs * 1000);
		}
	}

	/**
	 * Marks playback as paused and pauses audio now. The video sink itself pauses when the first
	 * seeked frame renders, through onRenderFirstFrame.
	 */
	public void seek(long timeMs, boolean isPause) {
		mSeekWithPause = isPause;
		seek(timeMs);
		mIsPlaying = false;

		if (mSeekWithPause && mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
	}

	// 请求渲染一帧
	public void requestRender() {
		if (mMediaSink != null)
			mMediaSink.requestRender();
	}

	// 添加待销毁的滤镜
	public void addFilterToDestroy(BasicFilter filter) {
		if (filterRenderSink != null && useIndependentSurface) {
			if (filterRender != null)
				filterRender.addFilterToDestroy(filter);
		} else {
			if (mRender != null)
				mRender.addFilterToDestroy(filter);
		}

	}

	public long getTotalDuration() {

		return mTotalDuration;
	}

	/**
	 * Returns the highest absolute position seen, in ms times 1000.
	 */
	public long getCurPlayingPts() {
		return mLastPlayingPts;
	}

	/**
	 * Receives decoded formats, textures and data from the source manager and routes them into the
	 * sinks, while tracking progress and position.
	 */
	private DataOutPutCallback mDataOutputCallback = new DataOutPutCallback() {

		@Override
		@RequiresApi(api = 16)
		public void onVideoDataFormat(MediaFormat format) {
			// Surface sizing is posted to the main thread. The format's out-width and out-height
			// are overwritten with the output size, and ext-rotation defaults to 0 when absent,
			// before both sinks read it.
			if (mMediaSink != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (mHolder != null) {
							SurfaceHolder h = mHolder.get();
							if (h != null)
								h.setFixedSize(mOutWidth, mOutHeight);
						}

					}
				});
				format.setInteger("out-width", mOutWidth);
				format.setInteger("out-height", mOutHeight);
				int extRotation = 0;
				if (format.containsKey("ext-rotation"))
					extRotation = format.getInteger("ext-rotation");
				mMediaSink.updateVideoInfo(format, extRotation);
				if (filterRenderSink != null) {
					filterRenderSink.updateVideoInfo(format, extRotation);
				}
			}

		}

		@Override
		public void onOutputTextureChanged(int textureid) {
			if (mMediaSink != null)
				mMediaSink.setInputTextureId(textureid);
			if (filterRenderSink != null) {
				// The filter sink reads the independent surface texture, not the decoder's
				// texture.
				filterRenderSink.setInputTextureId(filterRenderTextureId);
			}
		}

		@Override
		public void onTextureFrameAvailable(SurfaceTexture st) {
			if (mMediaSink != null)
				mMediaSink.textureFrameAvailable(st);
		}

		@Override
		public void onAudioDataFormat(MediaFormat format) {
			if (mMediaSink != null) {
				mMediaSink.updateAudioInfo(format);
			}
		}

		@Override
		public boolean beforeVideoDataCallback(MediaCodec.BufferInfo info) {
			if (mMediaSink != null) {
				mMediaSink.beforeTextureRender(info);
				return true;
			}
			return false;
		}

		@Override
		public void onVideoDataCallback(ByteBuffer dataBuffer, int length, long pts, int isKeyFrame) {

			if (mProcessStatusListener != null) {
				if (mTotalDuration != 0) {
					// Progress is (seek offset + pts) / total; with no seek, a pts of 5,000,000 on
					// a 20,000,000 total reports 0.25.
					mProcessStatusListener.onProcessProgress((mSeekStartPts + pts) * 1.0f / mTotalDuration);
				}
			}

			synchronized (mPlayingObj) {
				long curPts = mSeekStartPts + pts;
				if (mPlayingPositionListener != null) {

					mPlayingPositionListener.onPlaying(curPts / 1000);
				}

				// Under mPlayingObj, the listener receives the position divided by 1000 and the
				// stored maximum grows.
				mLastPlayingPts = (mLastPlayingPts >= curPts) ? mLastPlayingPts : curPts;
			}
			if (mMediaSink != null)
				mMediaSink.handleVideoFrame(dataBuffer, length, pts);
		}

		@Override
		public void onAudioDataCallback(ByteBuffer dataBuffer, int length, long pts) {

			if (mMediaSink != null) {
				mMediaSink.handleAudioFrame(dataBuffer, length, pts);
				// Audio also advances the stored maximum, but only while a sink exists.
				long curPts = mSeekStartPts + pts;
				mLastPlayingPts = (mLastPlayingPts >= curPts) ? mLastPlayingPts : curPts;

			}

		}

		@Override
		public void onLoopbackAgain() {
			if (mPlayingLoopListener != null) {
				mPlayingLoopListener.onLoopbackAgain();
			}

			if (mMediaSink != null) {
				mMediaSink.reset();
			}
			if (mSpeedControl != null) {
				mSpeedControl.reset();
			}
			if (mScaleProcessor != null) {
				mScaleProcessor.reset();
			}
			if (mMixProcessor != null) {
				mMixProcessor.reset();
			}
			if (pitchShiftProcessor != null) {
				pitchShiftProcessor.reset();
			}
			if (mAudioPlayer != null) {
				mAudioPlayer.reset();
			}

			mLastPlayingPts = 0;
			mCurPlayingPts = 0;
			mSeekStartPts = 0;

		}

		@Override
		public int getTextureFrameRenderStatus() {
			if (mMediaSink != null) {

				return mMediaSink.getTextureFrameRenderStatus();
			} else {
				return 0;
			}
		}

		@Override
		public void onFinished() {
			if (!mIsPreviewMode) {
				release();
			}
			if (mProcessStatusListener != null) {
				mProcessStatusListener.onProcessProgress(1.0f);
				mProcessStatusListener.onProcessFinished();
			}
			if (mPlayingPositionListener != null) {
				mPlayingPositionListener.onPlaying(mLastPlayingPts / 1000);
				mLastPlayingPts = 0;
			}
			if (mPlayingStatusListener != null) {
				mIsPlaying = false;
				mPlayingStatusListener.onPlayingPaused();
			}
		}

	};

	/**
	 * Main-thread handler for surface sizing. release sets it to null, and _prepare recreates it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Called on loop restart, before the internal state is reset.
	 */
	public interface OnLoopBackAgainListener {
		void onLoopbackAgain();
	}

	/**
	 * Receives the absolute play position in milliseconds, the ms-times-1000 position divided by
	 * 1000.
	 */
	public interface OnPlayingPositionListener {
		void onPlaying(long pts);
	}

	/**
	 * Called from pause, on a new thread, and from onFinished.
	 */
	public interface OnPlayingStatusListener {
		void onPlayingPaused();
	}

	/**
	 * Called when the source manager finishes a seek, before audio may resume.
	 */
	public interface OnSeekCompleteListener {
		void onSeekComplete();
	}

	/**
	 * Applies at once if the source manager exists; otherwise it takes effect at start.
	 */
	public void setLoopBack(boolean isLoopBack) {
		this.mIsLoopbackMode = isLoopBack;
		if (mSourceManager != null) {
			mSourceManager.setLoopPlayback(isLoopBack);
		}
	}

}
