/*
 * Holds one filter type number; EffectModel.fromJson gives 0 when filterType is absent.
 */
package com.talvetra.moment.mediautils.cmds;

public class VideoFilter {
    private final int filterType;

    public VideoFilter(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }
}
