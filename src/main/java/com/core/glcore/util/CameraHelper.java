/*
 * Chooses a camera preview size from a supported list by aspect ratio and by nearness to a wanted
 * size.
 */
package com.core.glcore.util;

import com.core.glcore.config.Size;

import java.util.List;

public class CameraHelper {
    /**
     * The tolerance is relative: for ratio 1.778 a size passes when its width / height lies within
     * 0.089 of it.
     */
    private static final float RATIO_TOLERANCE = 0.05f;

    /**
     * Picks, among the sizes whose width / height is within 5% of ratio (any size when ratio is
     * 0 or less), the one nearest the wanted size. rotation 90 or 270 means wanted is given
     * upright, so it is turned to the camera's landscape sizes first. Null when no size fits.
     */
    public static Size seletecMatchSize(List<Size> sizes, Size wanted, int rotation, float ratio) {
        if (sizes == null || wanted == null) {
            return null;
        }
        int w = wanted.getWidth();
        int h = wanted.getHeight();
        // Any rotation that is not a multiple of 180 swaps the sides. Example: wanted 720x1280 at
        // 90 becomes 1280x720.
        if (rotation % 180 != 0) {
            w = wanted.getHeight();
            h = wanted.getWidth();
        }
        Size best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Size size : sizes) {
            if (size == null || size.getHeight() <= 0) {
                continue;
            }
            if (ratio > 0) {
                float r = size.getWidth() * 1.0f / size.getHeight();
                if (Math.abs(r - ratio) > ratio * RATIO_TOLERANCE) {
                    continue;
                }
            }
            // Distance is the sum of the width and height differences, widened to long. Example:
            // against 1280x720, a 1920x1080 size scores 1000 and a 1280x720 size scores 0, so the
            // second wins. On a tie the earlier size in the list stays, because only a strictly
            // smaller distance replaces it.
            long distance = Math.abs(size.getWidth() - w) + (long) Math.abs(size.getHeight() - h);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = size;
            }
        }
        return best;
    }
}
