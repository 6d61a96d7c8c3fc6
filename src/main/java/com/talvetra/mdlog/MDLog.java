/*
 * Forwards info messages unchanged to Android's Log.i with the given tag.
 */
package com.talvetra.mdlog;

import android.util.Log;

public class MDLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
