/*
 * Sets up an EGL10 display, an RGBA8888 OpenGL ES 2 context and one surface, then makes them
 * current on the calling thread. Each create method runs createContext first and then adds a 1x1
 * pbuffer, a window surface, or a recordable window surface for a codec's input. makeCurrent and
 * swapBuffer act on whatever was made, and releaseEgl unbinds and destroys it.
 */
package com.core.glcore.gl;

import com.core.glcore.util.Log4Cam;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL14Wrapper's counterpart on EGL10, for systems before API 17.
 */
public class EGL10Wrapper {
    private static final String TAG = "EGL10Wrapper";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Public so that another wrapper can pass it as the context to share with.
     */
    public EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT;
    private EGL10 egl;
    private EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    private EGLConfig config;

    /**
     * A 1x1 pbuffer gives the context a surface to be current with when there is no window.
     */
    public boolean createDummyScreenEgl() {
        if (!createContext(EGL10.EGL_NO_CONTEXT, false)) {
            return false;
        }
        int[] attribs = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
        mEGLSurface = egl.eglCreatePbufferSurface(mEGLDisplay, config, attribs);
        return checkSurface() && makeCurrent();
    }

    public boolean createScreenEgl(EGLContext shared, Object surface) {
        return createWindow(shared, surface, false);
    }

    public boolean createMediaCodecEgl(EGLContext shared, Object surface) {
        return createWindow(shared, surface, true);
    }

    /**
     * A null surface fails before any display or context work is done.
     */
    private boolean createWindow(EGLContext shared, Object surface, boolean recordable) {
        if (surface == null || !createContext(shared, recordable)) {
            return false;
        }
        mEGLSurface = egl.eglCreateWindowSurface(mEGLDisplay, config, surface, new int[]{EGL10.EGL_NONE});
        return checkSurface() && makeCurrent();
    }

    private boolean createContext(EGLContext shared, boolean recordable) {
        egl = (EGL10) EGLContext.getEGL();
        // Every create overwrites the display, config, context and surface fields, so creating
        // twice without releaseEgl loses track of the first context and surface.
        mEGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == null || mEGLDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(mEGLDisplay, new int[2])) {
            Log4Cam.e(TAG, "no EGL display");
            return false;
        }
        // The recordable variant adds EGL_RECORDABLE_ANDROID so the surface can take a codec's
        // input; both variants ask for 8 bits per channel and ES 2.
        int[] attribs = recordable
                ? new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE}
                : new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // Only the first matching config is taken; if none matches, the create fails.
        if (!egl.eglChooseConfig(mEGLDisplay, attribs, configs, 1, num) || num[0] == 0) {
            Log4Cam.e(TAG, "no EGL config");
            return false;
        }
        config = configs[0];
        mEGLContext = egl.eglCreateContext(mEGLDisplay, config, shared == null ? EGL10.EGL_NO_CONTEXT : shared,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        // A failed context is reset to the no-context value so releaseEgl does not try to destroy
        // it.
        if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
            Log4Cam.e(TAG, "eglCreateContext failed");
            mEGLContext = EGL10.EGL_NO_CONTEXT;
            return false;
        }
        return true;
    }

    private boolean checkSurface() {
        // A failed surface is reset the same way. The context made just before stays set, and
        // releaseEgl destroys it.
        if (mEGLSurface == null || mEGLSurface == EGL10.EGL_NO_SURFACE) {
            Log4Cam.e(TAG, "eglCreate*Surface failed");
            mEGLSurface = EGL10.EGL_NO_SURFACE;
            return false;
        }
        return true;
    }

    public boolean makeCurrent() {
        // False before any create, since egl is still null.
        return egl != null && egl.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
    }

    public boolean swapBuffer() {
        return egl != null && egl.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    public void releaseEgl() {
        if (egl != null && mEGLDisplay != EGL10.EGL_NO_DISPLAY) {
            // Unbinds before destroying so nothing stays current on this thread. All fields end at
            // their empty values, so a second call does nothing.
            egl.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (mEGLSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(mEGLDisplay, mEGLSurface);
            }
            if (mEGLContext != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(mEGLDisplay, mEGLContext);
            }
        }
        mEGLDisplay = EGL10.EGL_NO_DISPLAY;
        mEGLSurface = EGL10.EGL_NO_SURFACE;
        mEGLContext = EGL10.EGL_NO_CONTEXT;
    }
}
