/*
 * Lets the render thread drive EGL through one interface. It calls start once, makes and drops
 * window surfaces as the native window comes and goes, swaps after each frame, and calls finish
 * last.
 */
package com.dorviria.egl;

/**
 * One EGL API as the render thread uses it: a display and context, and a window surface on the
 * thread's native window that the context draws into.
 */
public interface IEgl {

    /**
     * Opens the display and makes the context.
     */
    void start();

    /**
     * Makes a window surface on the native window (a SurfaceTexture or Surface) and makes it
     * current; false when that fails.
     */
    boolean createSurface(Object nativeWindow);

    /**
     * Shows what was drawn; returns the EGL error code (EGL_SUCCESS when shown).
     */
    int swap();

    void destroySurface();

    /**
     * Frees the context and closes the display.
     */
    void finish();
}
