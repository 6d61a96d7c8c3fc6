/*
 * Forwards hand-tracking results to native code through tasks queued on the engine, and sends null
 * once when hands disappear.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.bean.XEHandInfo;

import java.util.ArrayList;

/**
 * 手势相关接口
 */

public class XEHand {

    static native void nativeSetHands(ArrayList<XEHandInfo> value);

    static boolean handSetNullInfo = false;
    public static void setHandInfos(final ArrayList<XEHandInfo> infos) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }

        // A null list always queues a null update. An empty list does so only while
        // handSetNullInfo is false, and that flag is set only when the queued task runs.
        if (infos == null || (infos.isEmpty() && !handSetNullInfo)) {
            XE3DEngine.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeSetHands(null);
                    handSetNullInfo = true;
                }
            });
            return;
        }

        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                handSetNullInfo = false;
                nativeSetHands(infos);
            }
        });
    }
}
