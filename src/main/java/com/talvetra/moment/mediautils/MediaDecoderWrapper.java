package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * A media file as a source: MediaExtractor and MediaCodec decode the selected range, video into
 * the source's SurfaceTexture and audio into 16-bit PCM in the output format, each on its own
 * thread. At the end of a range each stream reports onRangeComplete once and its thread ends;
 * the next start() plays the next range. Ranges play forward only (the reverse flag is ignored).
 */
public class MediaDecoderWrapper extends MediaSource {
    private static final long TIMEOUT_US = 10000;
    /** Longest wait for the sink to draw a frame handed to the surface (pacing and repeats included). */
    private static final long RENDER_WAIT_MS = 1000;

    private String mPath;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private float mFrameRate = 30f;

    private volatile boolean mPaused = false;
    private volatile boolean mStop = false;
    private Thread mVideoThread;
    private Thread mAudioThread;
    private final Object mPauseLock = new Object();

    public MediaDecoderWrapper() {
        super();
    }

    @Override
    public boolean prepare(String mediaPath, int type) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mediaPath);
            int media = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (mime.startsWith("video/") && mVideoTrack < 0 && (type & MEDIA_VIDEO) != 0) {
                    mVideoTrack = i;
                    mVideoFormat = format;
                    mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) mRotation = format.getInteger(MediaFormat.KEY_ROTATION);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    media |= MEDIA_VIDEO;
                } else if (mime.startsWith("audio/") && mAudioTrack < 0 && (type & MEDIA_AUDIO) != 0) {
                    mAudioTrack = i;
                    mAudioFormat = format;
                    mAudioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mAudioSampleChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (mOutAudioSampleRate <= 0) mOutAudioSampleRate = mAudioSampleRate;
                    if (mOutAudioSampleChannels <= 0) mOutAudioSampleChannels = mAudioSampleChannels;
                    media |= MEDIA_AUDIO;
                } else {
                    continue;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    mDuration = Math.max(mDuration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            if (media == 0) {
                return false;
            }
            mPath = mediaPath;
            mMediaType = media;
            if (mVideoTrack >= 0) {
                createRenderSurface();
                if (mRenderSurface == null) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            error(-1, "prepare " + mediaPath + ": " + e);
            return false;
        } finally {
            extractor.release();
        }
    }

    @Override
    public boolean start() {
        return startWidthTime(mStartPtsUs > 0 ? mStartPtsUs : 0);
    }

    /**
     * Plays the selected range from ptsUsec (a pts inside this file).
     */
    @Override
    public boolean startWidthTime(long ptsUsec) {
        stopThreads();
        if (mPath == null) {
            return false;
        }
        mStop = false;
        mPaused = false;
        final long from = Math.max(0, ptsUsec);
        final long end = mEndPtsUs > 0 ? mEndPtsUs : Long.MAX_VALUE;
        if (mVideoTrack >= 0) {
            mVideoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    decode(true, from, end);
                }
            }, "VideoDecoder" + StringUtil.getRandomString());
            mVideoThread.start();
        }
        if (mAudioTrack >= 0) {
            mAudioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    decode(false, from, end);
                }
            }, "AudioDecoder" + StringUtil.getRandomString());
            mAudioThread.start();
        }
        return true;
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void resume(boolean isReverse) {
        mNeedReverse = isReverse;
        resume();
    }

    @Override
    public void seek(long ptsMicSeconds) {
        mSeekTime = ptsMicSeconds;
        startWidthTime(ptsMicSeconds);
    }

    @Override
    public void release() {
        stopThreads();
        // A later prepare picks its tracks afresh.
        mVideoTrack = -1;
        mAudioTrack = -1;
        super.release();
    }

    private void stopThreads() {
        mStop = true;
        resume();
        for (Thread t : new Thread[]{mVideoThread, mAudioThread}) {
            if (t != null && t != Thread.currentThread()) {
                t.interrupt();
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        mVideoThread = null;
        mAudioThread = null;
    }

    /** Blocks while paused; false once stopped. */
    private boolean waitWhilePaused() {
        synchronized (mPauseLock) {
            while (mPaused && !mStop) {
                try {
                    mPauseLock.wait(20);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return !mStop;
    }

    private void decode(boolean video, long from, long end) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        boolean completed = false;
        try {
            int track = video ? mVideoTrack : mAudioTrack;
            extractor.setDataSource(mPath);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            if (from > 0) extractor.seekTo(from, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, video ? mRenderSurface : null, null, 0);
            codec.start();
            int srcRate = mAudioSampleRate;
            int srcChannels = mAudioSampleChannels;
            // An extractor without sample times (all 0) gets them from the frame rate.
            boolean countTimes = false;
            long index = 0;
            long audioBase = -1;
            long audioFrames = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!mStop) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(in);
                        buf.clear();
                        int size = extractor.readSampleData(buf, 0);
                        long time = extractor.getSampleTime();
                        if (index == 1 && time == 0) countTimes = true;
                        if (video && countTimes) time = (long) (index * 1000000L / mFrameRate);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, time, extractor.getSampleFlags());
                            extractor.advance();
                            index++;
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !video) {
                    MediaFormat f = codec.getOutputFormat();
                    if (f.containsKey(MediaFormat.KEY_SAMPLE_RATE)) srcRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (f.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) srcChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (out < 0) {
                    continue;
                }
                boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (video) {
                    boolean show = (info.size > 0 || !eos) && info.presentationTimeUs >= from && info.presentationTimeUs < end;
                    if (info.presentationTimeUs >= end) eos = true;
                    VideoSourceDataCallback cb = mVideoDataCallback;
                    if (show && waitWhilePaused() && (cb = mVideoDataCallback) != null && cb.onStartRendingOneTextureImage(info)) {
                        cb.onDataCallback(null, Math.max(info.size, 1), info.presentationTimeUs, info.flags);
                        codec.releaseOutputBuffer(out, true);
                        long deadline = System.currentTimeMillis() + RENDER_WAIT_MS;
                        while (cb.getTextureRenderStatus() != 0 && !mStop && System.currentTimeMillis() < deadline) {
                            Thread.sleep(2);
                        }
                    } else {
                        codec.releaseOutputBuffer(out, false);
                    }
                } else {
                    if (info.size > 0 && srcChannels > 0 && srcRate > 0) {
                        int frameBytes = 2 * srcChannels;
                        if (audioBase < 0) audioBase = info.presentationTimeUs;
                        long pts = audioBase + audioFrames * 1000000L / srcRate;
                        int count = info.size / frameBytes;
                        audioFrames += count;
                        int first = (int) Math.max(0, Math.min(count, (from - pts) / 1e6 * srcRate));
                        int last = (int) Math.max(0, Math.min(count, (end - pts) / 1e6 * srcRate));
                        if (last < count) eos = true;
                        if (last > first && waitWhilePaused()) {
                            ByteBuffer buf = codec.getOutputBuffer(out);
                            byte[] pcm = new byte[(last - first) * frameBytes];
                            buf.position(info.offset + first * frameBytes);
                            buf.get(pcm, 0, pcm.length);
                            byte[] converted = AudioResampleUtils.convert(pcm, pcm.length, srcRate, srcChannels,
                                    mOutAudioSampleRate, mOutAudioSampleChannels);
                            AudioSourceDataCallback cb = mAudioDataCallback;
                            if (cb != null && converted.length > 0) {
                                cb.onDataCallback(ByteBuffer.wrap(converted), converted.length, pts + first * 1000000L / srcRate);
                            }
                        }
                    }
                    codec.releaseOutputBuffer(out, false);
                }
                if (eos) {
                    completed = true;
                    break;
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            if (!mStop) error(-2, (video ? "video" : "audio") + " decode " + mPath + ": " + e);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
        if (completed && !mStop) {
            if (video) {
                VideoSourceDataCallback cb = mVideoDataCallback;
                if (cb != null) cb.onRangeComplete();
            } else {
                AudioSourceDataCallback cb = mAudioDataCallback;
                if (cb != null) cb.onRangeComplete();
            }
        }
    }

    private void error(int code, String msg) {
        if (mProcessErrorListener != null) {
            mProcessErrorListener.onErrorCallback(-1, code, msg);
        }
    }
}
