/*
 * Drives one EGL display, context and window surface through the older EGL10 interface, leaving
 * config, context and surface creation to the GLThread factories. start must come first because it
 * fetches the EGL10 object that every other method uses. After it come createSurface for each
 * window, swap for each frame, destroySurface when a window goes, and finish at the end.
 */
package com.dorviria.egl;

import com.dorviria.gl.GLThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL through javax.microedition.khronos.egl.EGL10, for devices before API 17.
 */
public class EglImpl implements IEgl {

    private final GLThread.EGLConfigChooser configChooser;
    private final GLThread.EGLContextFactory contextFactory;
    private final GLThread.EGLWindowSurfaceFactory surfaceFactory;
    /**
     * Only start sets this; every later call uses it without a null check.
     */
    private EGL10 egl;
    /**
     * The fields start at the EGL10 "none" values, and destroySurface and finish compare against
     * them to skip anything never created.
     */
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    private EGLConfig config;
    private EGLContext context = EGL10.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL10.EGL_NO_SURFACE;

    public EglImpl(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory contextFactory, GLThread.EGLWindowSurfaceFactory surfaceFactory) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
    }

    @Override
    public void start() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        // The two slots receive the major and minor version; the array is not kept.
        if (!egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("eglInitialize failed");
        }
        config = configChooser.chooseConfig(egl, display);
        context = contextFactory.createContext(egl, display, config, EGL10.EGL_NO_CONTEXT);
        // On failure the field goes back to EGL_NO_CONTEXT before throwing, so finish does not
        // hand the failed value to destroyContext.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = EGL10.EGL_NO_CONTEXT;
            throw new RuntimeException("eglCreateContext failed: " + egl.eglGetError());
        }
    }

    @Override
    public boolean createSurface(Object nativeWindow) {
        // A surface from an earlier window is released before the new one is made.
        destroySurface();
        surface = surfaceFactory.createWindowSurface(egl, display, config, nativeWindow);
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            surface = EGL10.EGL_NO_SURFACE;
            return false;
        }
        // The surface is created but binding can still fail. False is then returned, and the
        // surface stays in the field until destroySurface.
        return egl.eglMakeCurrent(display, surface, surface, context);
    }

    @Override
    public int swap() {
        // A failed swap returns the code from eglGetError rather than throwing; EGL_SUCCESS means
        // the frame was presented.
        if (!egl.eglSwapBuffers(display, surface)) {
            return egl.eglGetError();
        }
        return EGL10.EGL_SUCCESS;
    }

    @Override
    public void destroySurface() {
        if (surface != EGL10.EGL_NO_SURFACE) {
            // Unbinding before the destroy keeps the surface from being current while it is torn
            // down.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, surface);
            surface = EGL10.EGL_NO_SURFACE;
        }
    }

    @Override
    public void finish() {
        // Releases surface, context and display in that order, the reverse of start and
        // createSurface, and resets each field so that repeated calls are harmless.
        destroySurface();
        if (context != EGL10.EGL_NO_CONTEXT) {
            contextFactory.destroyContext(egl, display, context);
            context = EGL10.EGL_NO_CONTEXT;
        }
        if (display != EGL10.EGL_NO_DISPLAY) {
            egl.eglTerminate(display);
            display = EGL10.EGL_NO_DISPLAY;
        }
    }
}
