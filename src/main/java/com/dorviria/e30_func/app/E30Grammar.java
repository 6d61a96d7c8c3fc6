/*
 * Keeps a package-name override that falls back to MAppContext when unset, and an init step that
 * binds MAppContext to a Context, switches Logger debug output off and calls
 * MaskModelUtil.prepareForNewEngine().
 */
package com.dorviria.e30_func.app;

import android.content.Context;

import com.dorviria.e30_func.mask.MaskModelUtil;
import com.dorviria.e30_func.utils.Logger;
import com.dorviria.scan.app.MAppContext;

public class E30Grammar {
    private static String sPackageName = null;

    public static String getPackageName() {
        // A null override, the starting value, means the MAppContext name is returned.
        return sPackageName == null ? MAppContext.getPackageName() : sPackageName;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static void init(Context context) {
        MAppContext.init(context);
        Logger.DEBUG = false;
        MaskModelUtil.prepareForNewEngine();
    }
}
