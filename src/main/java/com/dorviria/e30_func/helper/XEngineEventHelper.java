/*
 * Forwards Android touch input to the 3D engine's window and rescales coordinates from screen
 * pixels to the window's size. touchHitTest asks the window whether a point hits it. handEvent
 * copies each pointer's id and scaled position into parallel arrays, then sends begin, move, end
 * or cancel according to the masked action. When the engine has no window, both methods do
 * nothing, and the hit test returns false.
 */
package com.dorviria.e30_func.helper;

import android.view.MotionEvent;

import com.dorviria.scan.utils.MUIUtils;
import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.xnative.XEWindow;

public class XEngineEventHelper {

    public static boolean touchHitTest(float x, float y){
        XEWindow xeWindow = XE3DEngine.getInstance().getWindow();
        if (xeWindow == null) {
            return false;
        }

        int windowWidth = xeWindow.getWidth();
        int windowHeight = xeWindow.getHeight();
        // The point is scaled by the window-to-screen ratio: a window 540 wide on a 1080-pixel
        // screen maps x 300 to 150.
        x = windowWidth * x / MUIUtils.getScreenWidth();
        y = windowHeight * y / MUIUtils.getScreenHeight();
        return xeWindow.handleTouchHitTest(x,y);
    }

    public static void handEvent(MotionEvent event) {
        XEWindow xeWindow = XE3DEngine.getInstance().getWindow();
        if (xeWindow == null||event ==null) {
            return;
        }
        int windowWidth = xeWindow.getWidth();
        int windowHeight = xeWindow.getHeight();
        // Every pointer is passed on each action, not only the one that changed, and the three
        // arrays share the index i.
        int ids[] = new int[event.getPointerCount()];
        float x[] = new float[event.getPointerCount()];
        float y[] = new float[event.getPointerCount()];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = event.getPointerId(i);
            x[i] = event.getX(i) * windowWidth / MUIUtils.getScreenWidth();
            y[i] = event.getY(i) * windowHeight / MUIUtils.getScreenHeight();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                xeWindow.handleTouchesBegin(ids.length, ids, x, y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                xeWindow.handleTouchesBegin(ids.length, ids, x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                xeWindow.handleTouchesMove(ids.length, ids, x, y);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The shift leaves the index of the lifted pointer, so an end with all pointers is
                // sent only when that index is 0.
                if ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0) {
                    xeWindow.handleTouchesEnd(ids.length, ids, x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                xeWindow.handleTouchesEnd(ids.length, ids, x, y);
                break;

            case MotionEvent.ACTION_CANCEL:
                xeWindow.handleTouchesCancel(ids.length, ids, x, y);
                break;

            default:
                break;

        }
    }
}
