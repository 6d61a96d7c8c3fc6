/*
 * A speed range of an edit, built by EffectModel.fromJson, where start, end and speed are all
 * required keys.
 */
package com.talvetra.moment.mediautils.cmds;

/**
 * A range [start, end] in milliseconds of the edited timeline played at another speed. The speed
 * is a duration factor: 2 makes the range last twice as long, 0.5 half as long.
 */
public class TimeRangeScale {
    private final long start;
    private final long end;
    /**
     * The only mutable field, changed through setSpeed; start and end stay fixed.
     */
    private float speed;

    public TimeRangeScale(long start, long end, float speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
