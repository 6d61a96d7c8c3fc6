/*
 * Static entry points that forward lifecycle events (start, resume, pause and end) straight to
 * native code on the caller's thread, with no queueing and no state kept in Java.
 */
package com.dorviria.xeengine.xnative;

public class XESystemEventDispatcher {

    public static void callStart() {
        nativeCallStart();
    }

    public static void callResume() {
        nativeCallResume();
    }

    public static void callPause() {
        nativeCallPause();
    }

    public static void callEnd() {
        nativeCallEnd();
    }

    private static native void nativeCallStart();
    private static native void nativeCallPause();
    private static native void nativeCallResume();
    private static native void nativeCallEnd();
}
