/*
 * Sets up the parent chooser with no resource and the simple-smooth type, then applies the
 * starting level.
 */
package com.dorviria.mcamera.mask.skin;

import com.dorviria.mcamera.mask.CXSkinChooseFilter;

/**
 * Skin smoothing that needs no mask picture, starting at the given level.
 */
public class AISkinChooseFilter extends CXSkinChooseFilter {

    public AISkinChooseFilter(float level) {
        super(null, CXSkinVersion.TYPE_SIMPLE_SMOOTH);
        setSkinLevel(level);
    }
}
