/*
 * Holds one output timestamp queued by its SpeedControlProcesser for later retrieval.
 */
package com.talvetra.moment.mediautils;

class FrameInfo {
    final SpeedControlProcesser owner;
    public long pts;
    public int seqNo;

    public FrameInfo(SpeedControlProcesser owner, long pts) {
        this.owner = owner;
        this.pts = pts;
    }
}
