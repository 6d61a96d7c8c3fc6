/*
 * Picks the EGL implementation by API level: Egl17Impl from API 17 upward, EglImpl below it. Both
 * get the same three GLThread strategy objects.
 */
package com.dorviria.egl;

import android.os.Build;

import com.dorviria.gl.GLThread;

public class EglFactory {
    public static IEgl create(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory contextFactory, GLThread.EGLWindowSurfaceFactory surfaceFactory) {
        if (Build.VERSION.SDK_INT >= 17) {
            return new Egl17Impl(configChooser, contextFactory, surfaceFactory);
        }
        else {
            return new EglImpl(configChooser, contextFactory, surfaceFactory);
        }
    }
}
