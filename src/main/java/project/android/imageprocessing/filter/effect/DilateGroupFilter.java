/*
 * Builds a two-stage dilation. Frames enter a DilationFilter and pass to a DilateMergeFilter built
 * with the same kernelSize. The merge output is sent back to this group as its result.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.GroupFilter;

public class DilateGroupFilter extends GroupFilter {

    public DilateGroupFilter(int kernelSize) {
        super();

        DilationFilter dilationFilter = new DilationFilter(kernelSize);
        DilateMergeFilter dilateMergeFilter = new DilateMergeFilter(kernelSize);

        dilationFilter.addTarget(dilateMergeFilter);
        dilateMergeFilter.addTarget(this);

        registerInitialFilter(dilationFilter);
        registerTerminalFilter(dilateMergeFilter);
    }
}
