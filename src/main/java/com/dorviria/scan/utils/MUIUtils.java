/*
 * Reads screen measurements and converts units from the resources and window manager of the
 * context MAppContext holds. Every method needs that context to be set first.
 */
package com.dorviria.scan.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.dorviria.scan.app.MAppContext;

/**
 * Screen sizes and unit conversion, read from the context given to MAppContext.init.
 */
public class MUIUtils {

    public static int getScreenWidth() {
        // The display metrics may leave out areas the system reserves, unlike getRealScreenHeight,
        // which reads the full display.
        return MAppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MAppContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display, navigation bar included.
     */
    public static int getRealScreenHeight() {
        WindowManager wm = (WindowManager) MAppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 0 when the system has no status bar height.
     */
    public static int getStatusBarHeight() {
        Context context = MAppContext.getContext();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which is what this check
        // catches.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * dp to pixels.
     */
    public static float getPixels(float dp) {
        // Example: at a density of 3.0, 16 dp gives 48 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MAppContext.getContext().getResources().getDisplayMetrics());
    }
}
