/*
 * Adds nothing to BasicFilter: it draws its input with the base shader.
 */
package project.android.imageprocessing.filter.common;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Head of a group's chain: hands the group's input on unchanged.
 */
public class InitialFilter extends BasicFilter {

    public InitialFilter() {
        super();
    }
}
