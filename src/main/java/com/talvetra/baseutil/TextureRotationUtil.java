/*
 * Converts the rotation constant of an activity's default display into degrees. Any value other
 * than the three quarter turns maps to 0, the same as ROTATION_0.
 */
package com.talvetra.baseutil;

import android.app.Activity;
import android.view.Surface;

public class TextureRotationUtil {

    /**
     * The rotation of the activity's display in degrees: 0, 90, 180 or 270.
     */
    public static int getRotationAngle(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
