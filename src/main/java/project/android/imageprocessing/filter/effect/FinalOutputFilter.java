/*
 * Overrides nothing, so it draws with BasicFilter's own shaders as a fixed last node of a chain.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * End of a group's chain: hands its input on unchanged.
 */
public class FinalOutputFilter extends BasicFilter {

    public FinalOutputFilter() {
        super();
    }
}
