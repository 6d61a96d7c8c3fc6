/*
 * Face skin smoothing; setSmoothingPath passes its PNG path to setMaskPath unchanged.
 */
package com.dorviria.mcamera.mask;

import com.dorviria.mcamera.mask.skin.AIFaceSkinComposeFilter;

/**
 * Skin smoothing shaped by a smoothing mask picture laid over each face.
 */
public class CXFaceSkinComposeFilter extends AIFaceSkinComposeFilter {

    public CXFaceSkinComposeFilter() {
        super();
    }

    public void setSmoothingPath(String pngPath) {
        setMaskPath(pngPath);
    }
}
