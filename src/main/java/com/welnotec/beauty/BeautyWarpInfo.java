/*
 * Two point arrays, source and destination, filled by BeautyProcessor.GetWarpKeyPoints.
 */
package com.welnotec.beauty;

public class BeautyWarpInfo {
    public float[] src_warp_points_;
    public float[] dst_warp_points_;
}
