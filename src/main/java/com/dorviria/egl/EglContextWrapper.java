/*
 * Holds an EGL context in both the android.opengl EGL14 form and the older javax EGL10 form.
 * Callers can carry either form through one object. EGL_NO_CONTEXT_WRAPPER supplies the no-context
 * value for each form.
 */
package com.dorviria.egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;

public class EglContextWrapper {
    private EGLContext eglContext;
    private javax.microedition.khronos.egl.EGLContext eglOldContext;

    public EglContextWrapper() {
    }

    public javax.microedition.khronos.egl.EGLContext getEglOldContext() {
        return eglOldContext;
    }

    public void setEglOldContext(javax.microedition.khronos.egl.EGLContext eglOldContext) {
        this.eglOldContext = eglOldContext;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    /**
     * Shared instance built once when the class loads; below API 17 its EGL14 context stays null.
     */
    public static EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EGLNoContextWrapper();

    public static class EGLNoContextWrapper extends EglContextWrapper {
        public EGLNoContextWrapper() {
            super();
            setEglOldContext(EGL10.EGL_NO_CONTEXT);
            // EGL14 is only available from API 17, so on older devices only the EGL10 value is
            // set.
            if (Build.VERSION.SDK_INT >= 17) {
                setEglContext(EGL14.EGL_NO_CONTEXT);
            }
        }
    }
}
