package com.talvetra.moment.mediautils;

import java.nio.ByteBuffer;

/**
 * Time-scales 16-bit little-endian interleaved PCM by linear interpolation, and converts PCM
 * between sample rates and channel counts.
 */
public class AudioResampleUtils {
    private int mChannels = 1;
    private int mBits = 16;

    public void initScaleInfo(int sampleRate, int channels, int bits) {
        mChannels = Math.max(1, channels);
        mBits = bits > 0 ? bits : 16;
    }

    /**
     * Reads size bytes of in from index 0 and writes them, played at rate ratio, into out from
     * index 0: ratio 0.5 gives twice as many samples, ratio 2 half as many. out's position is left
     * at 0. Returns the bytes written.
     */
    public int scalePcmData(ByteBuffer in, int size, float ratio, ByteBuffer out) {
        int frameBytes = mChannels * mBits / 8;
        int inFrames = size / frameBytes;
        if (inFrames <= 0 || ratio <= 0) {
            return 0;
        }
        int outFrames = Math.min(Math.round(inFrames / ratio), out.capacity() / frameBytes);
        for (int j = 0; j < outFrames; j++) {
            double pos = j * (double) ratio;
            int i = (int) pos;
            double f = pos - i;
            int next = Math.min(i + 1, inFrames - 1);
            for (int c = 0; c < mChannels; c++) {
                int a = (short) ((in.get((i * mChannels + c) * 2) & 0xff) | (in.get((i * mChannels + c) * 2 + 1) << 8));
                int b = (short) ((in.get((next * mChannels + c) * 2) & 0xff) | (in.get((next * mChannels + c) * 2 + 1) << 8));
                int v = (int) Math.round(a + (b - a) * f);
                out.put((j * mChannels + c) * 2, (byte) v);
                out.put((j * mChannels + c) * 2 + 1, (byte) (v >> 8));
            }
        }
        out.position(0);
        return outFrames * frameBytes;
    }

    /**
     * Converts len bytes of 16-bit PCM at srcRate with srcChannels into dstRate with dstChannels
     * (a stereo source is averaged down to mono, a mono source doubled up to stereo).
     */
    static byte[] convert(byte[] pcm, int len, int srcRate, int srcChannels, int dstRate, int dstChannels) {
        int inFrames = len / (2 * srcChannels);
        long outFrames = srcRate == dstRate ? inFrames : (long) inFrames * dstRate / srcRate;
        byte[] out = new byte[(int) outFrames * 2 * dstChannels];
        double step = (double) srcRate / dstRate;
        for (int j = 0; j < outFrames; j++) {
            double pos = j * step;
            int i = Math.min((int) pos, inFrames - 1);
            int next = Math.min(i + 1, inFrames - 1);
            double f = pos - i;
            for (int c = 0; c < dstChannels; c++) {
                double v = mixed(pcm, i, srcChannels, c, dstChannels) * (1 - f) + mixed(pcm, next, srcChannels, c, dstChannels) * f;
                int s = (int) Math.round(v);
                out[(j * dstChannels + c) * 2] = (byte) s;
                out[(j * dstChannels + c) * 2 + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }

    private static double mixed(byte[] pcm, int frame, int srcChannels, int c, int dstChannels) {
        if (srcChannels == dstChannels) {
            return sample(pcm, frame * srcChannels + c);
        }
        if (srcChannels > dstChannels) {
            double sum = 0;
            for (int k = 0; k < srcChannels; k++) {
                sum += sample(pcm, frame * srcChannels + k);
            }
            return sum / srcChannels;
        }
        return sample(pcm, frame * srcChannels + Math.min(c, srcChannels - 1));
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[index * 2] & 0xff) | (pcm[index * 2 + 1] << 8));
    }
}
