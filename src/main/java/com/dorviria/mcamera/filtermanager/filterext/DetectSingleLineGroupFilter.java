/*
 * Chains a list of filters into one straight line inside a group, so each frame entering the group
 * passes through them in list order and leaves from the last one. All wiring happens in the
 * constructor; afterwards the group only forwards timestamps and face-detection results to those
 * members that accept them. With filters A, B and C the result is A → B → C → group, with A as the
 * initial filter, B as a plain member and C as the terminal.
 */
package com.dorviria.mcamera.filtermanager.filterext;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import java.util.List;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.time.TimeStampSettable;

/**
 * Description:检测类滤镜组合，检测类滤镜快速连接
 */

public class DetectSingleLineGroupFilter extends GroupFilter implements FaceDetectInterface, TimeStampSettable {

    private List<project.android.imageprocessing.filter.BasicFilter> mFilters;

    public DetectSingleLineGroupFilter(List<project.android.imageprocessing.filter.BasicFilter> filters) {
        mFilters = filters;
        // An empty list leaves the group with no initial or terminal filter and nothing wired.
        if (filters.size() > 0) {
            project.android.imageprocessing.filter.BasicFilter initialFilter = filters.get(0);
            project.android.imageprocessing.filter.BasicFilter terminalFilter = filters.get(filters.size() - 1);
            registerInitialFilter(initialFilter);
            project.android.imageprocessing.filter.BasicFilter previous = null;
            for (int i = 0; i <= filters.size() - 1; i++) {
                project.android.imageprocessing.filter.BasicFilter filter = filters.get(i);
                // Each filter's existing targets are dropped before relinking, so a filter reused
                // from another chain feeds only its successor here.
                filter.clearTarget();
                if (previous != null) {
                    previous.addTarget(filters.get(i));
                }

                // Only inner filters are registered this way; with one or two filters none are,
                // because the ends are registered as initial and terminal.
                if (i > 0 && i < filters.size() - 1) {
                    registerFilter(filter);
                }
                previous = filters.get(i);
            }
            terminalFilter.addTarget(this);
            registerTerminalFilter(terminalFilter);
        }
    }

    public List<project.android.imageprocessing.filter.BasicFilter> getFilters() {
        return mFilters;
    }

    @Override
    public void setTimeStamp(long timestamp) {
        // Members that do not implement TimeStampSettable are skipped, and setMMCVInfo below
        // filters in the same way.
        for (project.android.imageprocessing.filter.BasicFilter filter : mFilters) {
            if (filter instanceof TimeStampSettable) {
                ((TimeStampSettable) filter).setTimeStamp(timestamp);
            }
        }
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        for (project.android.imageprocessing.filter.BasicFilter filter : mFilters) {
            if (filter instanceof FaceDetectInterface) {
                ((FaceDetectInterface) filter).setMMCVInfo(mmcvInfo);
            }
        }
    }
}
