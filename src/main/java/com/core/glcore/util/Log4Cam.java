/*
 * Thin wrappers over android.util.Log for the camera core, with the class tag used by the
 * one-argument forms.
 */
package com.core.glcore.util;

import android.util.Log;

/**
 * Log lines of the camera core, under its own tag when none is given.
 */
public class Log4Cam {
    private static final String TAG = "GLCore";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
