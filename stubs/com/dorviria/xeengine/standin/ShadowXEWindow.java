// Stand-in for the 3D engine's native window (see XEEngineStandIn): has the size it was resized
// to, hit-tests points against the actor frames of the loaded scenes and counts the touches it is
// handed.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.xnative.XEWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XEWindow.class, isInAndroidSdk = false)
public class ShadowXEWindow {

    @Implementation
    protected int nativeGetWidth() {
        return (int) XEEngineStandIn.windowWidth;
    }

    @Implementation
    protected int nativeGetHeight() {
        return (int) XEEngineStandIn.windowHeight;
    }

    @Implementation
    protected boolean nativeHandleToucheHitTest(float x, float y) {
        return XEEngineStandIn.hitTest(x, y);
    }

    @Implementation
    protected void nativeHandleTouchesBegin(int num, int[] ids, float[] xs, float[] ys) {
        XEEngineStandIn.touches[XEEngineStandIn.TOUCH_BEGIN] += num;
    }

    @Implementation
    protected void nativeHandleTouchesMove(int num, int[] ids, float[] xs, float[] ys) {
        XEEngineStandIn.touches[XEEngineStandIn.TOUCH_MOVE] += num;
    }

    @Implementation
    protected void nativeHandleTouchesEnd(int num, int[] ids, float[] xs, float[] ys) {
        XEEngineStandIn.touches[XEEngineStandIn.TOUCH_END] += num;
    }

    @Implementation
    protected void nativeHandleTouchesCancel(int num, int[] ids, float[] xs, float[] ys) {
        XEEngineStandIn.touches[XEEngineStandIn.TOUCH_CANCEL] += num;
    }
}
