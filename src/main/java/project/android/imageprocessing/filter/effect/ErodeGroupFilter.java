/*
 * Builds a two-stage erosion. Frames enter an ErodeFilter and pass to an ErodeMergeFilter created
 * with the same kernelSize. The merge stage feeds this group as its output.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.GroupFilter;

public class ErodeGroupFilter extends GroupFilter {

    public ErodeGroupFilter(int kernelSize) {
        super();

        ErodeFilter erodeFilter = new ErodeFilter(kernelSize);
        ErodeMergeFilter erodeMergeFilter = new ErodeMergeFilter(kernelSize);

        erodeFilter.addTarget(erodeMergeFilter);
        erodeMergeFilter.addTarget(this);

        registerInitialFilter(erodeFilter);
        registerTerminalFilter(erodeMergeFilter);
    }
}
