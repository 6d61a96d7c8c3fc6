/*
 * BaseParams plus a reset_ flag, which is false unless set.
 */
package com.welnotec.segmentation;

import com.welnotec.BaseParams;

public class SegmentationParams extends BaseParams {
    public boolean reset_;
}
