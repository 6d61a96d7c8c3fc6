/*
 * An immutable cut built by EffectModel.fromJson, which requires start and end, leaves media null
 * when its key is missing, and sets reverse false unless given.
 */
package com.talvetra.moment.mediautils.cmds;

/**
 * A range [start, end) in milliseconds of one media file.
 */
public class VideoCut {
    private final String media;
    private final long start;
    private final long end;
    private final boolean reverse;

    public VideoCut(String media, long start, long end, boolean reverse) {
        this.media = media;
        this.start = start;
        this.end = end;
        this.reverse = reverse;
    }

    public String getMedia() {
        return media;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isReverse() {
        return reverse;
    }
}
