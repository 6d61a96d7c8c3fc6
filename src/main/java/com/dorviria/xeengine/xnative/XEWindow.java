/*
 * Wraps a native window object: the getters report its size, full-screen flag, mouse position and
 * scale, and the touch methods forward multi-touch events to native code. Every method calls its
 * native counterpart synchronously on the caller's thread, and nothing is cached in Java, so each
 * getter call goes to native code again.
 */
package com.dorviria.xeengine.xnative;

public class XEWindow {
    /**
     * Native window address, set once by the constructor and never reassigned in this class.
     */
    private long nativePtr;

    public XEWindow(long valuePtr) {
        super();
        nativePtr = valuePtr;
    }

    public int getWidth() {
        return nativeGetWidth();
    }

    public int getHeight() {
        return nativeGetHeight();
    }

    public boolean isFullScreen() {
        return nativeIsFullScreen();
    }

    public int getMouseX() {
        return nativeGetMouseX();
    }

    public int getMouseY() {
        return nativeGetMouseY();
    }

    public float getScaleX() {
        return nativeGetScaleX();
    }

    public float getScaleY() {
        return nativeGetScaleY();
    }

    /**
     * Asks native code whether the point (x, y) passes its hit test; this does not begin a touch
     * sequence.
     */
    public boolean handleTouchHitTest(float x, float y) {
        return nativeHandleToucheHitTest(x, y);
    }

    /**
     * num is passed together with the ids, xs and ys arrays with no check in Java that the arrays
     * hold num entries; the move, end and cancel methods take the same shape.
     */
    public void handleTouchesBegin(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesBegin(num, ids, xs, ys);
    }

    public void handleTouchesMove(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesMove(num, ids, xs, ys);
    }

    public void handleTouchesEnd(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesEnd(num, ids, xs, ys);
    }

    public void handleTouchesCancel(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesCancel(num, ids, xs, ys);
    }

    private native int nativeGetWidth();
    private native int nativeGetHeight();
    private native boolean nativeIsFullScreen();
    private native int nativeGetMouseX();
    private native int nativeGetMouseY();
    private native float nativeGetScaleX();
    private native float nativeGetScaleY();
    private native boolean nativeHandleToucheHitTest(float x, float y);
    private native void nativeHandleTouchesBegin(int num, int[] ids, float[] xs, float[] ys);
    private native void nativeHandleTouchesMove(int num, int[] ids, float[] xs, float[] ys);
    private native void nativeHandleTouchesEnd(int num, int[] ids, float[] xs, float[] ys);
    private native void nativeHandleTouchesCancel(int num, int[] ids, float[] xs, float[] ys);

}
