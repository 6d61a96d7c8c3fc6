/*
 * Hands body keypoints to native code through the engine's event queue. While the engine is not
 * running, calls are dropped. The queued task captures the caller's array itself, not a copy.
 */
package com.dorviria.xeengine.cv;

import com.dorviria.xeengine.XE3DEngine;

/**
 * 人体关键点相关接口
 */
public class CVBody {

    static native void nativeSetBodys(float[][] bodys);

    /**
     * @param bodys 每人一个数组，每个关节依次为x, y, score；null或空表示没有人体
     */
    public static void setBodys(final float[][] bodys) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetBodys(bodys);
            }
        });
    }
}
