/*
 * Blends the frame entering the group with the output of a given overlay filter. A pass-through
 * NormalFilter takes the group input, and the overlay filter is registered as a second initial
 * filter. Both feed one TriggerBlendFilter, which is the terminal and sends the blended result
 * back to the group.
 */
package com.dorviria.mcamera.filtermanager.filterext;

import android.graphics.PointF;

import com.dorviria.mcamera.mask.NormalFilter;
import com.dorviria.mcamera.mask.TriggerBlendFilter;

import project.android.imageprocessing.filter.GroupFilter;

/**
 * 将指定的图片和源头输入的图片做叠加
 */

public class SourceMergeFilter extends GroupFilter {

    private TriggerBlendFilter triggerBlendFilter;
    private SourceInputOverlayFilter overlayFilter;

    public SourceMergeFilter(SourceInputOverlayFilter filter) {
        this.overlayFilter = filter;
        NormalFilter inputFilter = new NormalFilter();
        triggerBlendFilter = new TriggerBlendFilter();
        inputFilter.addTarget(triggerBlendFilter);
        filter.addTarget(triggerBlendFilter);
        // Location 0 is the group's own input and location 1 the overlay, which fixes the blend
        // input slot each one fills.
        triggerBlendFilter.registerFilterLocation(inputFilter,0);
        triggerBlendFilter.registerFilterLocation(filter,1);
        triggerBlendFilter.addTarget(this);
        registerInitialFilter(inputFilter);
        registerInitialFilter(filter);
        registerTerminalFilter(triggerBlendFilter);

    }

    public void setOverlayPosition(float x, float y, PointF position,float scale) {
        if (overlayFilter != null) {
            overlayFilter.setOverlayPosition(x, y, position,scale);
        }
    }

    @Override
    public String toString() {
    if (overlayFilter != null) {
    return overlayFilter.toString();
    }
        return super.toString();
    }

}
