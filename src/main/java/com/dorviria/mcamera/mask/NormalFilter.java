/*
 * Adds nothing to BasicFilter; its output is whatever BasicFilter draws by default.
 */
package com.dorviria.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Hands its input on unchanged; a plain link in a filter chain.
 */
public class NormalFilter extends BasicFilter {

    public NormalFilter() {
        super();
    }
}
