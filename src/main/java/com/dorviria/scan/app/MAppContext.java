/*
 * Static holder for the application Context, with cached lookups of the process name and package
 * name. init must be called first, because both lookups return null while no context is set.
 */
package com.dorviria.scan.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class MAppContext {
    private static Context sContext;
    private static String sPackageName = null;
    private static String currentProcessName;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Finds the running process whose pid matches this one and caches its name. It returns null if
     * there is no context, no ActivityManager, the process list can't be read, or no entry
     * matches. Only a found name is cached, so a miss is retried on the next call.
     */
    public static String getCurrentProcessName() {
        if (sContext == null) {
            return null;
        } else if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        } else {
            int mypid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            } else {
                List<ActivityManager.RunningAppProcessInfo> infos = null;

                try {
                    infos = activityManager.getRunningAppProcesses();
                } catch (Exception e) {
                }

                if (infos != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = infos.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = iterator.next();
                        if (info.pid == mypid) {
                            currentProcessName = info.processName;
                            return currentProcessName;
                        }
                    }
                }

                return null;
            }
        }
    }

    public static boolean isRunningInMainThread() {
        // True only when the calling thread's looper is the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getPackageName() {
        if (sContext == null) {
            return null;
        } else {
            if (sPackageName == null) {
                sPackageName = sContext.getPackageName();
                // Keeps the text before the last colon, so "com.example.app:remote" becomes
                // "com.example.app".
                if (sPackageName.contains(":")) {
                    sPackageName = sPackageName.substring(0, sPackageName.lastIndexOf(":"));
                }
            }
            return sPackageName;
        }
    }
}
