/*
 * Decodes audio on a background thread and passes it to readers through a ring buffer.
 * startDecoding's thread decodes the first audio track chosen by setDataSource, trims each decoded
 * buffer to the requested range, converts it with AudioResampleUtils to the output rate and
 * channels, and pushes it into a 1 MiB ring. Readers take bytes out with readSampleData, which
 * pads with silence, or readSampleDataByLen, which returns what is there. Both sides share mLock:
 * push waits while the ring is full, readers wait while it is empty, and each side notifies the
 * other. release sets mStop, which ends the thread and every wait.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.talvetra.moment.config.MRecorderActions.OnProcessErrorListener;
import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Decodes the audio track of a file on its own thread into a FIFO of 16-bit PCM in the output
 * format asked for. A range (start, duration in ms) limits what is decoded; in cycle mode the range
 * starts again at its end, so the FIFO never runs dry.
 */
public class AudioDecoder {
    /**
     * Holds 1 MiB of PCM, which is about 5.9 s at 44.1 kHz 16-bit stereo (1048576 / 176400).
     */
    private static final int FIFO_SIZE = 1 << 20;
    /**
     * Bounds each codec wait at 10 ms, so the decode loop rechecks mStop at least that often while
     * the codec is idle.
     */
    private static final long TIMEOUT_US = 10000;

    private boolean mCycle = false;
    private long mStartMs = 0;
    private long mDurationMs = 0;
    private int mOutRate = 0;
    private int mOutChannels = 0;
    private int mSrcRate;
    private int mSrcChannels;
    private String mPath;
    private MediaFormat mFormat;
    private int mTrack = -1;
    private OnProcessErrorListener mErrorListener;

    private final Object mLock = new Object();
    private final byte[] mFifo = new byte[FIFO_SIZE];
    /**
     * Ring state, guarded by mLock: mHead is the next byte to read, mCount is the number of bytes
     * stored, and free space starts at (mHead + mCount) % FIFO_SIZE.
     */
    private int mHead = 0;
    private int mCount = 0;
    /**
     * Set once the thread ends for any reason, so readers stop waiting for more data.
     */
    private volatile boolean mEos = false;
    private volatile boolean mStop = false;
    private Thread mThread;

    public void setDecoderCycleMode(boolean cycle) {
        mCycle = cycle;
    }

    /**
     * start and duration in milliseconds; a duration of 0 or less decodes to the end.
     */
    public void setDecoderDuration(long start, long duration) {
        // Clamps negative starts to 0.
        mStartMs = Math.max(0, start);
        mDurationMs = duration;
    }

    /**
     * A value of 0 or less keeps the source's. Output samples are always 16 bits.
     */
    public void setOutputDataInfo(int sampleRate, int channels, int bits) {
        mOutRate = sampleRate;
        mOutChannels = channels;
    }

    public void setProcessErrorListener(OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public boolean setDataSource(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    mPath = path;
                    mTrack = i;
                    mFormat = format;
                    mSrcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mSrcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The output format falls back to the source's only here, so setOutputDataInfo
                    // has to be called before this method.
                    if (mOutRate <= 0) mOutRate = mSrcRate;
                    if (mOutChannels <= 0) mOutChannels = mSrcChannels;
                    // Uses only the first audio track.
                    return true;
                }
            }
        } catch (Exception e) {
            error(-1, "audio source " + path + ": " + e);
        } finally {
            // This extractor only probes the file; decodeRange opens its own extractor on every
            // pass.
            extractor.release();
        }
        return false;
    }

    public int getChannelCount() {
        return mSrcChannels;
    }

    public int getSampRate() {
        return mSrcRate;
    }

    public void startDecoding() {
        // Starts at most one thread per decoder, and none without a track from setDataSource.
        if (mThread != null || mTrack < 0) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // In cycle mode the range is decoded again until release. A pass that produced
                    // no sound ends the loop, so an empty range cannot spin forever.
                    do {
                        if (!decodeRange()) break;
                    } while (mCycle && !mStop);
                } catch (Exception e) {
                    // Errors that occur after release are not reported.
                    if (!mStop) error(-2, "audio decode " + mPath + ": " + e);
                }
                // Always marks the end and wakes waiters, even after an exception, so readers
                // never wait on a finished thread.
                synchronized (mLock) {
                    mEos = true;
                    mLock.notifyAll();
                }
            }
        }, "AudioDecoder" + StringUtil.getRandomString());
        mThread.start();
    }

    /**
     * Decodes the range once into the FIFO; false when it gave no sound at all.
     */
    private boolean decodeRange() throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        long produced = 0;
        try {
            extractor.setDataSource(mPath);
            extractor.selectTrack(mTrack);
            // Seeks to the sync sample at or before the start; samples before the start are cut
            // off below.
            if (mStartMs > 0) extractor.seekTo(mStartMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(mFormat, null, null, 0);
            codec.start();
            long startUs = mStartMs * 1000L;
            // A duration of 0 or less leaves no upper bound.
            long endUs = mDurationMs > 0 ? startUs + mDurationMs * 1000L : Long.MAX_VALUE;
            long base = -1;
            long frames = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!mStop) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(in);
                        buf.clear();
                        int size = extractor.readSampleData(buf, 0);
                        // When the extractor is exhausted, an empty buffer flagged end-of-stream
                        // is queued so the codec drains its remaining output.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder's output format can differ from the container's; the frames that
                // follow use these updated values.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) mSrcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) mSrcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (info.size > 0) {
                        ByteBuffer buf = codec.getOutputBuffer(out);
                        byte[] pcm = new byte[info.size];
                        buf.position(info.offset);
                        buf.get(pcm, 0, info.size);
                        // Times count the samples decoded since the first output, which carries the
                        // time of the sync sample the extractor went back to.
                        if (base < 0) base = info.presentationTimeUs;
                        // Bytes per frame, which assumes 16-bit PCM from the codec.
                        int frameBytes = 2 * mSrcChannels;
                        // Derives the pts from the number of frames decoded, so it increases
                        // steadily from base.
                        long ptsUs = base + frames * 1000000L / mSrcRate;
                        int count = info.size / frameBytes;
                        frames += count;
                        // from and to are frame indices within this buffer, clipped to the range.
                        // For example, at 44100 Hz with startUs 1000000, ptsUs 990000 and count
                        // 1024, from = 0.01 * 44100 = 441; with endUs far ahead, to = 1024, so
                        // frames 441..1023 are kept.
                        int from = (int) Math.max(0, Math.min(count, (startUs - ptsUs) / 1e6 * mSrcRate));
                        int to = (int) Math.max(0, Math.min(count, (endUs - ptsUs) / 1e6 * mSrcRate));
                        if (to > from) {
                            byte[] part = new byte[(to - from) * frameBytes];
                            System.arraycopy(pcm, from * frameBytes, part, 0, part.length);
                            byte[] outPcm = AudioResampleUtils.convert(part, part.length, mSrcRate, mSrcChannels, mOutRate, mOutChannels);
                            produced += outPcm.length;
                            push(outPcm);
                        }
                        // The range ends inside this buffer, so the pass stops after it.
                        if (to < count) eos = true;
                    }
                    codec.releaseOutputBuffer(out, false);
                    if (eos) break;
                }
            }
        } finally {
            if (codec != null) {
                try {
                    // Errors from stop are ignored, so the codec and the extractor are still
                    // released.
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
        // Counts bytes after conversion; 0 tells the thread loop that this pass gave no sound.
        return produced > 0;
    }

    private void push(byte[] data) throws InterruptedException {
        int off = 0;
        synchronized (mLock) {
            while (off < data.length && !mStop) {
                // Waits in 50 ms steps while the ring is full and rechecks mStop, so release can
                // end a blocked push.
                while (mCount == FIFO_SIZE && !mStop) {
                    mLock.wait(50);
                }
                int tail = (mHead + mCount) % FIFO_SIZE;
                // Copies pieces no larger than the free space or the span to the array end, so a
                // wrap takes two rounds. For example, with mHead 1048000, mCount 0 and 1000 bytes,
                // 576 bytes go at 1048000 and the other 424 go at 0.
                int n = Math.min(data.length - off, Math.min(FIFO_SIZE - mCount, FIFO_SIZE - tail));
                System.arraycopy(data, off, mFifo, tail, n);
                mCount += n;
                off += n;
                // Wakes readers after each piece, so they can drain the ring while the rest waits.
                mLock.notifyAll();
            }
        }
    }

    /**
     * Must be called with mLock held. It copies up to len bytes, wrapping at the array end, then
     * wakes any push waiting for space.
     */
    private int pop(byte[] dst, int offset, int len) {
        int done = 0;
        while (done < len && mCount > 0) {
            int n = Math.min(len - done, Math.min(mCount, FIFO_SIZE - mHead));
            System.arraycopy(mFifo, mHead, dst, offset + done, n);
            mHead = (mHead + n) % FIFO_SIZE;
            mCount -= n;
            done += n;
        }
        mLock.notifyAll();
        return done;
    }

    /**
     * Fills dst from index 0 with size bytes; what the decoder has not given within half a second
     * (or ever, at the end of a non-cycling range) is silence. Returns size.
     */
    public int readSampleData(ByteBuffer dst, int size) {
        // Needs an array-backed buffer; data always lands from index 0, regardless of the buffer's
        // position.
        byte[] array = dst.array();
        // Never writes more than the array holds.
        size = Math.min(size, array.length);
        int got;
        synchronized (mLock) {
            long deadline = System.currentTimeMillis() + 500;
            // Waits in 10 ms steps until enough bytes arrive, the stream ends, release is called,
            // or 500 ms pass, then takes whatever is there.
            while (mCount < size && !mEos && !mStop && System.currentTimeMillis() < deadline) {
                try {
                    mLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            got = pop(array, 0, size);
        }
        // Zero bytes are silence in 16-bit PCM, so the caller always gets size bytes.
        java.util.Arrays.fill(array, got, size, (byte) 0);
        return size;
    }

    /**
     * Writes at most len bytes into dst's array at offset, waiting for the decoder. Returns 0 at the
     * end of the stream or when dst is full.
     */
    public int readSampleDataByLen(ByteBuffer dst, int len, int offset) {
        byte[] array = dst.array();
        // Limited to the space from offset to the end of the array.
        int n = Math.min(len, array.length - offset);
        if (n <= 0) {
            return 0;
        }
        synchronized (mLock) {
            // Waits only until any data is present, so it can return fewer than len bytes.
            while (mCount == 0 && !mEos && !mStop) {
                try {
                    mLock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            // Returns 0 here only when the stream ended or release was called with the ring empty.
            return pop(array, offset, n);
        }
    }

    public void release() {
        // mStop is volatile and set before notifying, so every woken or looping thread sees it.
        mStop = true;
        synchronized (mLock) {
            mLock.notifyAll();
        }
        if (mThread != null) {
            try {
                // Waits at most 1 s for the thread; the field is cleared either way.
                mThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private void error(int code, String msg) {
        if (mErrorListener != null) {
            mErrorListener.onErrorCallback(-1, code, msg);
        }
    }
}
