/*
 * Drives one EGL display, context and window surface through EGL14, leaving config, context and
 * surface creation to the GLThread factories. Calls go in this order: start, then createSurface
 * for each window, swap for each frame, destroySurface when the window goes, and finish at the
 * end. eglMakeCurrent binds the context to the calling thread, so drawing has to happen on that
 * thread.
 */
package com.dorviria.egl;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.dorviria.gl.GLThread;

/**
 * EGL through android.opengl.EGL14 (API 17 on).
 */
@TargetApi(17)
public class Egl17Impl implements IEgl {

    private final GLThread.EGLConfigChooser configChooser;
    private final GLThread.EGLContextFactory contextFactory;
    private final GLThread.EGLWindowSurfaceFactory surfaceFactory;
    /**
     * The fields start at the EGL14 "none" values, and destroySurface and finish test against them
     * to skip anything never created.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLConfig config;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public Egl17Impl(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory contextFactory, GLThread.EGLWindowSurfaceFactory surfaceFactory) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
    }

    @Override
    public void start() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        config = configChooser.chooseConfig(display, false);
        context = contextFactory.createContextAPI17(display, config, EGL14.EGL_NO_CONTEXT);
        // On failure the field is reset to EGL_NO_CONTEXT before throwing, so a later finish does
        // not pass the failed value to destroyContext.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            context = EGL14.EGL_NO_CONTEXT;
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
        }
    }

    @Override
    public boolean createSurface(Object nativeWindow) {
        // Any previous surface is released first, so calling this again for a new window does not
        // leave the old surface behind.
        destroySurface();
        surface = surfaceFactory.createWindowSurface(display, config, nativeWindow);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            surface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        // Creation can succeed while binding fails. The result is then false, and the new surface
        // stays in the field for destroySurface.
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    @Override
    public int swap() {
        // On failure this returns the code from eglGetError instead of throwing, and on success
        // EGL_SUCCESS; what to do about an error is left to the caller.
        if (!EGL14.eglSwapBuffers(display, surface)) {
            return EGL14.eglGetError();
        }
        return EGL14.EGL_SUCCESS;
    }

    @Override
    public void destroySurface() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            // The context is unbound first, so the surface is no longer current when it is
            // destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }

    @Override
    public void finish() {
        // Teardown runs in the reverse order of creation: surface, then context, then display.
        // Each field is reset, so a second finish does nothing.
        destroySurface();
        if (context != EGL14.EGL_NO_CONTEXT) {
            contextFactory.destroyContext(display, context);
            context = EGL14.EGL_NO_CONTEXT;
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(display);
            display = EGL14.EGL_NO_DISPLAY;
        }
    }
}
