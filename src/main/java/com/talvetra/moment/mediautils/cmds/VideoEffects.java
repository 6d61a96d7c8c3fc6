/*
 * The three lists are created empty and returned directly, never null or copied, so
 * EffectModel.fromJson fills them through the getters.
 */
package com.talvetra.moment.mediautils.cmds;

import java.util.ArrayList;
import java.util.List;

/**
 * The video part of an edit: cuts played one after another, speed ranges and filters.
 */
public class VideoEffects {
    private final List<VideoCut> videoCuts = new ArrayList<>();
    private final List<TimeRangeScale> timeRangeScales = new ArrayList<>();
    private final List<VideoFilter> videoFilters = new ArrayList<>();

    public List<VideoCut> getVideoCuts() {
        return videoCuts;
    }

    public List<TimeRangeScale> getTimeRangeScales() {
        return timeRangeScales;
    }

    public List<VideoFilter> getVideoFilters() {
        return videoFilters;
    }
}
