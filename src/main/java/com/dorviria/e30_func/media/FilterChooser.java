/*
 * Builds a fixed chain of camera beauty filters and wraps it in one group filter for video
 * processing. The constructor adds face warp, face lighting and skin smoothing filters. When a
 * sticker filter is given, it adds that filter followed by a split filter. The setters then tune
 * the lighting and smoothing filters in place. The static version field is read only during
 * construction, so it must be set before an instance is created.
 */
package com.dorviria.e30_func.media;

import com.dorviria.mcamera.filtermanager.filterext.DetectSingleLineGroupFilter;
import com.dorviria.mcamera.mask.FaceLightingFilter;
import com.dorviria.mcamera.mask.FaceWarpFilter;
import com.dorviria.mcamera.mask.NormalFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.dorviria.mcamera.mask.skin.AISkinChooseFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.b.c.SplitChangeFilter;
import project.android.imageprocessing.Pipeline;

public class FilterChooser {

    /**
     * Value 1 selects the _8version whitening, and any other value selects originWhiten.
     */
    public static int faceBeautyVersion = 1;
    public static int smoothVersion = 1;

    public Pipeline pipeline;
    private FaceLightingFilter faceLightingFilter;
    private AISkinChooseFilter smoothFilter;
    private SplitChangeFilter splitChangeFilter;
    private DetectSingleLineGroupFilter processFilter;

    public FilterChooser(StickerAdjustFilter mStickerAdjustFilter) {
        List<BasicFilter> list = new ArrayList<BasicFilter>();
        if (true) {
            FaceWarpFilter filter = new FaceWarpFilter();
            list.add(filter);
        }
        if (true) {
            if (faceBeautyVersion == 1)
                faceLightingFilter = new FaceLightingFilter(FaceLightingFilter.WhiteningVersionEnum._8version);
            else {
                faceLightingFilter = new FaceLightingFilter(FaceLightingFilter.WhiteningVersionEnum.originWhiten);
            }
            list.add(faceLightingFilter);
        }
        if (true) {
            smoothFilter = new AISkinChooseFilter(0.25f);
            list.add(smoothFilter);
        }
        // Without a sticker filter, splitChangeFilter stays null and only the three face filters
        // make up the chain.
        if (mStickerAdjustFilter != null) {
            splitChangeFilter =
                    new SplitChangeFilter(new NormalFilter(), new NormalFilter());
            splitChangeFilter.setSplit(0f);
            list.add(mStickerAdjustFilter);
            list.add(splitChangeFilter);
        }
        // The group filter receives the filters in the order they were added to the list.
        processFilter = new DetectSingleLineGroupFilter(list);

    }



    public void setSkinLevel(float level) {
        if (smoothFilter != null) {
            smoothFilter.setSkinLevel(level);
        }
    }

    public void setSkinLightingScale(float level) {
        if (faceLightingFilter != null) {
            faceLightingFilter.setSkinLightingScale(level);
        }
    }


    public DetectSingleLineGroupFilter getVideoProcessFilter() {
        return processFilter;
    }


    /**
     * Returns 0 when no smoothing filter exists, rather than failing.
     */
    public float getSkinSmothLevel() {
        return smoothFilter == null ? 0f : smoothFilter.getSkinLevel();
    }

    /**
     * This only drops the pipeline reference, and the group filter and its members are still held
     * by this object.
     */
    public void clear() {
        pipeline = null;
    }


}
