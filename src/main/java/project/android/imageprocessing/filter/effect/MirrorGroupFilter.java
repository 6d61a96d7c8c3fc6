/*
 * Wires a five-stage chain: an InitialFilter feeds a ThresholdFilter, then a ContrastFilter, then
 * a VignetteFilter, then a FinalOutputFilter, whose output returns to this group. The first and
 * last stages are registered as the group's entry and exit, and the three stages between them as
 * inner members.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.common.InitialFilter;

public class MirrorGroupFilter extends GroupFilter {

    public MirrorGroupFilter(float threshold, float overlayStop, float zoomStop) {
        super();
        InitialFilter initialFilter = new InitialFilter();

        ThresholdFilter thresholdFilter = new ThresholdFilter(threshold);
        ContrastFilter contrastFilter = new ContrastFilter();
        // VignetteFilter receives zoomStop before overlayStop, the reverse of this constructor's
        // parameter order.
        VignetteFilter vignetteFilter = new VignetteFilter(zoomStop, overlayStop);
        FinalOutputFilter outputFilter = new FinalOutputFilter();

        initialFilter.addTarget(thresholdFilter);
        thresholdFilter.addTarget(contrastFilter);
        contrastFilter.addTarget(vignetteFilter);
        vignetteFilter.addTarget(outputFilter);
        outputFilter.addTarget(this);

        registerInitialFilter(initialFilter);
        registerFilter(thresholdFilter);
        registerFilter(contrastFilter);
        registerFilter(vignetteFilter);
        registerTerminalFilter(outputFilter);
    }
}
