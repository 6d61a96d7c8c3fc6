/*
 * An immutable value for one background track. EffectModel.fromJson builds it with bgPath null and
 * start and end 0 when those keys are missing, and with ratio 1.0.
 */
package com.talvetra.moment.mediautils.cmds;

/**
 * Background music: the range [start, end) in milliseconds of the file at bgPath, looped under
 * the edit at volume ratio.
 */
public class AudioBackground {
    private final String bgPath;
    private final long start;
    private final long end;
    private final float ratio;

    public AudioBackground(String bgPath, long start, long end, float ratio) {
        this.bgPath = bgPath;
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }

    public String getBgPath() {
        return bgPath;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getRatio() {
        return ratio;
    }
}
