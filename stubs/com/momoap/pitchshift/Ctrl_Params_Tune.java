// Stand-in for the native pitch-shift library's parameter block (the library cannot be had here).
package com.momoap.pitchshift;

/**
 * nChannels: 1 or 2 (interleaved); rate: sample rate in Hz; pitch: shift in semitones (0 = none).
 */
public class Ctrl_Params_Tune {
    public int nChannels;
    public int rate;
    public int pitch;

    public Ctrl_Params_Tune() {
    }
}
