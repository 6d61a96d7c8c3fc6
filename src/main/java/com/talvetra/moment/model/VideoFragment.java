/*
 * A plain Serializable bean filled through its setters; speed starts at 1.0 and duration at 0
 * until set.
 */
package com.talvetra.moment.model;

import java.io.Serializable;

/**
 * One recorded fragment: its file, the recorder speed it was taken at and its duration.
 */
public class VideoFragment implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored fragments readable while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String videoPath;
    private float speed = 1.0f;
    private long duration;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
