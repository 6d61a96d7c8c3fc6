/*
 * Works out the size of the camera frame once it is turned upright, and the part of it that a view
 * with another aspect ratio shows. rotate swaps the sides for quarter turns, and cropToRatio trims
 * the longer side to the view's ratio. The public methods chain the two.
 */
package com.core.glcore.util;

import android.hardware.Camera;

import com.core.glcore.config.Size;

public class CameraUtil {

    /**
     * The preview as it stands after turning by rotation degrees (width and height swap at 90
     * and 270).
     */
    private static Size rotate(Size preview, int rotation) {
        return rotation % 180 != 0 ? new Size(preview.getHeight(), preview.getWidth()) : preview;
    }

    /**
     * The largest part of the turned preview that has the visual size's aspect ratio.
     */
    private static Size cropToRatio(Size size, Size visual) {
        // A missing or empty visual size leaves the size uncropped, which also keeps the divisions
        // below from dividing by zero.
        if (visual == null || visual.getWidth() <= 0 || visual.getHeight() <= 0) {
            return size;
        }
        // Longs keep the cross products below from overflowing int.
        long w = size.getWidth();
        long h = size.getHeight();
        // Cross-multiplying compares the two ratios without dividing. When the size is wider than
        // visual its width is cut, otherwise its height. Example: 1080x1920 with visual 720x960
        // keeps width 1080 and gets height 1080*960/720 = 1440.
        if (w * visual.getHeight() > h * visual.getWidth()) {
            w = h * visual.getWidth() / visual.getHeight();
        } else {
            h = w * visual.getHeight() / visual.getWidth();
        }
        // Clearing the lowest bit rounds each side down to an even number; for example, 1441
        // becomes 1440.
        return new Size((int) w & ~1, (int) h & ~1);
    }

    /**
     * The part of the upright camera image that the visual size shows.
     */
    public static Size reScaleSize(Size preview, Size visual, int rotation) {
        return cropToRatio(rotate(preview, rotation), visual);
    }

    /**
     * The upright camera size; cropped to the visual size's aspect ratio when crop is true.
     */
    public static Size rescalAspectRatio(Size preview, int rotation, Size visual, boolean crop) {
        Size upright = rotate(preview, rotation);
        return crop ? cropToRatio(upright, visual) : upright;
    }

    /**
     * Without a crop flag, the upright size is returned uncropped.
     */
    public static Size rescalAspectRatio(Size preview, int rotation, Size visual) {
        return rescalAspectRatio(preview, rotation, visual, false);
    }

    public static boolean isSupportFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first camera that faces front. Returns false when the device reports no
        // cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
