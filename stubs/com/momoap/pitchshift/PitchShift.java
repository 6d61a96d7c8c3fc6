// Stand-in for the native pitch-shift library (it cannot be had here): a plain Java granular
// pitch shifter. Each grain of the input is read back faster or slower by 2^(semitones/12) and the
// grains are overlap-added with Hann windows at their own places, so the pitch moves while the
// length stays that of the input.
package com.momoap.pitchshift;

public class PitchShift {
    private static PitchShift instance;

    public static synchronized PitchShift getInstance() {
        if (instance == null) {
            instance = new PitchShift();
        }
        return instance;
    }

    public int pitchInit(Ctrl_Params_Tune params) {
        return (params != null && params.nChannels > 0 && params.rate > 0) ? 0 : -1;
    }

    /**
     * Shifts sampleCount 16-bit little-endian samples of in (interleaved channels) into out, which
     * holds as many bytes as the input; outSamples[0] gets the number of samples written.
     */
    public void pitchProcess(byte[] in, int sampleCount, Ctrl_Params_Tune params, byte[] out, int[] outSamples) {
        int channels = Math.max(1, params.nChannels);
        int frames = Math.min(sampleCount, Math.min(in.length, out.length) / 2) / channels;
        double ratio = Math.pow(2.0, params.pitch / 12.0);
        // 40 ms grains, half of one apart: periodic Hann windows at half overlap add up to 1.
        int grain = Math.max(4, (int) (Math.max(params.rate, 8000) * 0.04)) & ~1;
        int hop = grain / 2;
        float[] acc = new float[frames * channels];
        for (int c = 0; c < channels; c++) {
            for (int start = -hop; start < frames; start += hop) {
                for (int i = 0; i < grain; i++) {
                    int t = start + i;
                    if (t < 0 || t >= frames) continue;
                    double w = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / grain);
                    acc[t * channels + c] += (float) (w * sampleAt(in, frames, channels, c, start + i * ratio));
                }
            }
        }
        for (int k = 0; k < acc.length; k++) {
            int v = Math.round(acc[k]);
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            out[k * 2] = (byte) v;
            out[k * 2 + 1] = (byte) (v >> 8);
        }
        outSamples[0] = frames * channels;
    }

    private static double sampleAt(byte[] in, int frames, int channels, int c, double pos) {
        if (pos < 0 || pos >= frames - 1) return 0;
        int i = (int) pos;
        double f = pos - i;
        return sample(in, i * channels + c) * (1 - f) + sample(in, (i + 1) * channels + c) * f;
    }

    private static int sample(byte[] in, int index) {
        return (short) ((in[index * 2] & 0xff) | (in[index * 2 + 1] << 8));
    }

    public static void pitchRelease() {
    }
}
