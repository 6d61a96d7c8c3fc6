/*
 * Base for per-frame audio processors: it holds the sample format set by setAudioInfo for
 * subclasses to read, and its prepare and reset simply return true.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

public abstract class AudioProcessor {

    protected int mSampleRate;
    protected int mSampleBits;
    protected int mSampleChannels;

    protected boolean prepare() {
        return true;
    }

    /**
     * AudioPitchShiftProcessor treats a zero or negative rate or channel count as unset and takes
     * that value from its decoder.
     */
    public void setAudioInfo(int sampleRate, int sampleBits, int sampleChannels) {
        mSampleRate = sampleRate;
        mSampleBits = sampleBits;
        mSampleChannels = sampleChannels;
    }

    public abstract PacketData processAudioFrame(PacketData inBuf, int frameSize, long fTimeStamp);

    protected boolean reset() {
        return true;
    }

    public abstract void release();
}
