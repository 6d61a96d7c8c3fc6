/*
 * Static logging to android.util.Log under one tag, gated by DEBUG, with varargs joined by spaces.
 * mark and check form stopwatch pairs keyed by a string: mark records the current time and check
 * logs the elapsed milliseconds through e. A key must be marked before it is checked.
 */
package com.dorviria.e30_func.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static String TAG_DEFAULT = "lc_momo_scan_";

    public static boolean DEBUG = true;

    public static void e(Object... objects) {
        if (DEBUG) {
            Log.e(TAG_DEFAULT, appendStr(objects));
        }
    }

    public static void d(Object... objects) {
        if (DEBUG) {
            Log.d(TAG_DEFAULT, appendStr(objects));
        }
    }

    private static String appendStr(Object... objects) {
        String resultStr;
        // A null varargs array logs "null "; otherwise each item is followed by a space, e.g.
        // d("a", null, 3) logs "a null 3 ".
        if (objects == null) {
            resultStr = "null ";
        } else {
            StringBuilder strBuilder = new StringBuilder();
            for (Object object : objects) {
                strBuilder.append(object == null ? "null" : object.toString()).append(" ");
            }
            resultStr = strBuilder.toString();
        }
        return resultStr;
    }


    /**
     * Created on the first mark and shared by every caller; repeated marks of a key overwrite its
     * start time.
     */
    private static volatile Map<String, Long> sPointMap;

    public static void mark(final String markStr) {
        if (null == sPointMap) {
            sPointMap = new HashMap<>();
        }

        if (TextUtils.isEmpty(markStr)) {
            throw new IllegalArgumentException("mark should not be null");
        }
        long time = System.currentTimeMillis();
        sPointMap.put(markStr, time);
    }

    public static void check(String markStr) {
        if (null == sPointMap) {
            throw new IllegalArgumentException("please mark point first");
        }

        if (TextUtils.isEmpty(markStr)) {
            throw new IllegalArgumentException("mark should not be null");
        }

        // check requires markStr to have been marked earlier, since the stored start time is
        // unboxed here.
        long markTime = sPointMap.get(markStr);
        long timeConsume = System.currentTimeMillis() - markTime;
        // Logged at error level, so it appears only while DEBUG is true.
        e("time consume with mark_" + markStr + "===> " + timeConsume + " mm");
    }

}
