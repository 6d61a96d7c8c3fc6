/*
 * Changes the playback speed of PCM audio frames and rewrites their timestamps. processAudioFrame
 * picks a ratio for each frame: it uses the first speed range whose bounds contain the frame's
 * time plus the start offset, and otherwise the fixed ratio. processAudioFrameWithoutTimeRange
 * takes the speed directly. Ratios other than 1 go through the resampler into a reused scratch
 * buffer, and the result is copied into a new buffer of exact size. Both paths share one running
 * sample count that produces output timestamps, and that count restarts on reset or when a new
 * range list is set.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class AudioScaleProcessor extends AudioProcessor {

    private String TAG = "AudioScaleProcessor";
    AudioResampleUtils mUtils;
    /**
     * Fixed ratio, used when no range matches; range ratios are 1/speed, so speed 2 gives 0.5.
     */
    private float mRatio = 1f;
    /**
     * Sample frames emitted so far across calls; every rewritten timestamp comes from it.
     */
    private int mSampleCnt = 0;
    private int mSampleSize = 0;
    private Object mSync = new Object();
    private ByteBuffer mTemp;
    private List<TimeRangeScale> mSpeedControlList; // 变速信息
    private long mStartPts = 0;

    public void setScaleRatio(float ratio) {
        mRatio = ratio;
    }

    @Override
    public void setAudioInfo(int samplerate, int sampleBits, int channel) {
        super.setAudioInfo(samplerate, sampleBits, channel);
        // Bytes per sample frame: 2 channels at 16 bits give 2*16/8 = 4
        // bytes.
        mSampleSize = channel * sampleBits / 8;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean prepare() {
        // The resampler is created once, here, so this must run before any frame with a ratio
        // other than 1 is processed.
        synchronized (mSync) {
            if (mUtils == null) {
                mUtils = new AudioResampleUtils();
                mUtils.initScaleInfo(mSampleRate, mSampleChannels, mSampleBits);
            }
            return true;
        }
    }

    @Override
    public boolean reset() {
        mSampleCnt = 0;
        mStartPts = 0;
        return super.reset();
    }

    public void setSpeedControlList(List<TimeRangeScale> list) {
        synchronized (mSync) {
            mSampleCnt = 0;
            mStartPts = 0;
            mSpeedControlList = list;
        }
    }

    /**
     * Where on the edit's timeline the times handed in restart from (after a seek), for matching
     * the speed ranges.
     */
    public void setStartPts(long pts) {
        mStartPts = pts;
    }

    /**
     * Changes the speed only when the list holds exactly one range; otherwise nothing changes.
     */
    public void updateRangeSpeed(float speed) {
        synchronized (mSync) {
            if (mSpeedControlList != null && mSpeedControlList.size() == 1) {
                mSpeedControlList.get(0).setSpeed(speed);
            }
        }
    }

    @Override
    public PacketData processAudioFrame(PacketData data, int pcmSize, long timeMs) {
        synchronized (mSync) {
            float ratio = mRatio;
            // With no range list and a fixed ratio of 1, the frame comes back untouched, with no
            // timestamp rewrite and no count change.
            if (mSpeedControlList != null || mRatio != 1f) {
                for (int i=0; mSpeedControlList != null && mSpeedControlList.size() >0 && i<mSpeedControlList.size(); ++i) {
                    TimeRangeScale range = mSpeedControlList.get(i);
                    // Bounds are range values times 1000 and include both ends; the first matching
                    // range wins.
                    if (timeMs + mStartPts >= range.getStart() * 1000L && timeMs + mStartPts <= range.getEnd() * 1000L) {
                        ratio = 1f/range.getSpeed();
                        break;
                    } else if (timeMs + mStartPts > range.getEnd() * 1000L){
                        continue;
                    }
                }

                ByteBuffer buffer = data.getFrameBuffer();
                if (ratio == 1f) {
                    buffer.position(0);
                    int bytes = data.getFrameBufferInfo().size;
                    // Timestamp in microseconds from samples already emitted: at 44100 Hz, a count
                    // of 22050 gives 500000.
                    long timeUs = (long) (mSampleCnt*1.0f/mSampleRate * 1000000f);
                    // The count advances after stamping, so each stamp marks the frame's start;
                    // for example 4096 bytes with 4-byte frames add 1024.
                    mSampleCnt+=bytes/mSampleSize;
                    data.setBuffInfo(bytes, 0,0, timeUs,0);
                    return data;
                }
                int size = pcmSize;
                // Scratch space is eight times the input size and is reallocated only when a
                // larger input arrives.
                if (mTemp == null || size * 8 > mTemp.capacity()) {
                    mTemp = ByteBuffer.allocate(size * 8);
                }
                int resultSize = mUtils.scalePcmData(buffer, size, ratio, mTemp);
                if (resultSize > 0) {
                    ByteBuffer results = ByteBuffer.allocate(resultSize);
                    // Copies resultSize bytes starting at mTemp's position, then rewinds mTemp so
                    // the next call writes from the start.
                    mTemp.get(results.array());
                    mTemp.position(0);
                    results.position(0);

                    long timeUs = (long) (mSampleCnt*1.0f/mSampleRate * 1000000f);
                    data.setFrameBuffer(results);
                    data.setBuffInfo(resultSize, 0,0, timeUs,0);
                    mSampleCnt+=resultSize/mSampleSize;

                    return data;
                }
                // When the resampler yields no bytes, null is returned and the sample count stays
                // unchanged.
                return null;
            }
            return data;
        }
    }

    public PacketData processAudioFrameWithoutTimeRange(PacketData data, float speed) {
        synchronized (mSync) {
            if (data == null || data.getFrameBufferInfo() == null) return null;
            // Input size comes from the frame's own buffer info rather than a caller argument; the
            // rest mirrors processAudioFrame.
            int pcmSize = data.getFrameBufferInfo().size;
            float ratio = 1f/speed;
            ByteBuffer buffer = data.getFrameBuffer();
            if (ratio == 1f) {
                buffer.position(0);
                int bytes = data.getFrameBufferInfo().size;
                long timeUs = (long) (mSampleCnt * 1.0f / mSampleRate * 1000000f);
                mSampleCnt += bytes / mSampleSize;
                data.setBuffInfo(bytes, 0, 0, timeUs, 0);
                return data;
            }
            int size = pcmSize;
            if (mTemp == null || size * 8 > mTemp.capacity()) {
                mTemp = ByteBuffer.allocate(size * 8);
            }
            int resultSize = mUtils.scalePcmData(buffer, size, ratio, mTemp);
            if (resultSize > 0) {
                ByteBuffer results = ByteBuffer.allocate(resultSize);
                mTemp.get(results.array());
                mTemp.position(0);
                results.position(0);

                long timeUs = (long) (mSampleCnt * 1.0f / mSampleRate * 1000000f);
                data.setFrameBuffer(results);
                data.setBuffInfo(resultSize, 0, 0, timeUs, 0);
                mSampleCnt += resultSize / mSampleSize;

                return data;
            }
            return null;
        }
    }
}
