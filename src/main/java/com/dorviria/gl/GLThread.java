/*
 * Runs all GL work for a view on one thread, so the EGL context and the renderer are only used
 * there. Other threads change shared state (surface, size, flags, event queue) under lock and then
 * call notifyAll. guardedRun waits on lock and takes one event or one frame per pass, then makes
 * the EGL and renderer calls outside the lock. The EGL surface is made lazily before the first
 * frame that can be drawn, and dropped when the view's surface goes or is replaced.
 * surfaceDestroyed and requestExitAndWait block on the same lock until the thread signals.
 */
package com.dorviria.gl;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.dorviria.egl.EglFactory;
import com.dorviria.egl.IEgl;
import com.dorviria.widget.GLTextureView.IGLRender;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The render thread of a GL view: it owns an EGL context, makes a window surface on the view's
 * SurfaceTexture while the surface exists, runs queued events and draws with its renderer when a
 * render is requested (or all the time in RENDERMODE_CONTINUOUSLY).
 */
public class GLThread extends Thread {

    /**
     * guardedRun tests only for CONTINUOUSLY, so any other value draws only when a render was
     * requested.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /**
     * Guards the mutable fields except rendererStarted, which only this thread touches; every wait
     * and wakeup uses this monitor.
     */
    private final Object lock = new Object();
    /**
     * Events run in queue order, one per pass and ahead of any frame, so a long queue delays
     * drawing.
     */
    private final List<Runnable> eventQueue = new ArrayList<Runnable>();
    private final IEgl egl;
    private final int renderMode;
    private IGLRender renderer;
    /**
     * Comes from the builder or setSurface; while it is null nothing is drawn.
     */
    private Object surface;
    /**
     * Starts false, so nothing draws until surfaceCreated; surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    /**
     * Tells guardedRun to destroy the EGL surface so the next frame makes a new one; setSurface
     * and a failed swap set it.
     */
    private boolean surfaceReplaced;
    private int width;
    private int height;
    /**
     * Creating the surface also sets changeSize, so the first frame reports the size either way.
     */
    private boolean sizeChanged = true;
    private boolean requestRender = true;
    private boolean renderComplete;
    private boolean shouldExit;
    private boolean exited;
    /**
     * Written under lock so surfaceDestroyed can wait for it to turn false.
     */
    private boolean eglSurfaceCreated;
    /**
     * The renderer has been told of a surface, so it is told to stop when the thread ends.
     */
    private boolean rendererStarted;
    /**
     * A renderer set after the surface was made still has to be told of it.
     */
    private boolean rendererChanged;

    /**
     * The context factory always asks for client version 2; the config chooser is passed as the
     * builder holds it, null if none was set.
     */
    GLThread(Builder builder) {
        super("GLThread");
        renderMode = builder.renderMode;
        renderer = builder.renderer;
        surface = builder.surface;
        egl = EglFactory.create(builder.configChooser, new DefaultContextFactory(2), new DefaultWindowSurfaceFactory());
    }

    @Override
    public void run() {
        // Every EGL call comes from this thread. An InterruptedException from a wait ends the loop
        // the same way an exit does, and failures still reach the cleanup below.
        try {
            egl.start();
            guardedRun();
        } catch (InterruptedException ignored) {
        } finally {
            // The renderer is read under lock because setRenderer may swap it; onStopRender goes
            // out only if onSurfaceCreated was sent earlier.
            IGLRender current;
            synchronized (lock) {
                current = renderer;
            }
            if (rendererStarted && current != null) {
                current.onStopRender();
            }
            // finish runs before exited is set, so requestExitAndWait returns only after the EGL
            // objects are freed; clearing eglSurfaceCreated releases surfaceDestroyed.
            egl.finish();
            synchronized (lock) {
                eglSurfaceCreated = false;
                exited = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * width and height start at 0, so a frame also needs an onWindowResize with a positive size.
     */
    private boolean readyToDraw() {
        return hasSurface && surface != null && width > 0 && height > 0;
    }

    /**
     * Each pass does exactly one thing: it exits, runs one event or draws one frame. The decisions
     * and a copy of the shared state are taken under lock into locals.
     */
    private void guardedRun() throws InterruptedException {
        while (true) {
            Runnable event = null;
            boolean createSurface = false;
            boolean tellSurface = false;
            boolean changeSize = false;
            int drawWidth = 0;
            int drawHeight = 0;
            Object drawSurface = null;
            IGLRender drawRenderer;
            synchronized (lock) {
                while (true) {
                    // Exit wins over everything; events still queued are never run.
                    if (shouldExit) {
                        return;
                    }
                    if (!eventQueue.isEmpty()) {
                        event = eventQueue.remove(0);
                        break;
                    }
                    // Drops the EGL surface as soon as the view's surface is gone or replaced,
                    // even when no frame is due, and wakes surfaceDestroyed.
                    if (eglSurfaceCreated && (!hasSurface || surfaceReplaced)) {
                        egl.destroySurface();
                        eglSurfaceCreated = false;
                        lock.notifyAll();
                    }
                    // In continuous mode this is true on every pass while ready, so the loop never
                    // waits.
                    if (readyToDraw() && (requestRender || renderMode == RENDERMODE_CONTINUOUSLY)) {
                        requestRender = false;
                        // Example: after surfaceCreated, a surface and a resize to 1080x1920, the
                        // first frame has createSurface and tellSurface true. The renderer then
                        // gets onSurfaceCreated, onSurfaceChanged(1080, 1920) and onDrawFrame, in
                        // that order.
                        createSurface = !eglSurfaceCreated;
                        tellSurface = createSurface || rendererChanged;
                        rendererChanged = false;
                        surfaceReplaced = false;
                        changeSize = sizeChanged || tellSurface;
                        sizeChanged = false;
                        drawWidth = width;
                        drawHeight = height;
                        drawSurface = surface;
                        break;
                    }
                    // Releases the lock while waiting; each setter's notifyAll sends the loop back
                    // through the checks above.
                    lock.wait();
                }
                // Read once per pass, so a setRenderer during a frame takes effect on the next
                // one.
                drawRenderer = renderer;
            }
            if (event != null) {
                event.run();
                continue;
            }
            if (createSurface) {
                // On failure nothing is drawn, but waiters in requestRenderAndWait are still
                // released. Continuous mode retries on the next pass; when-dirty mode waits for a
                // new request.
                if (!egl.createSurface(drawSurface)) {
                    finishRender();
                    continue;
                }
                synchronized (lock) {
                    eglSurfaceCreated = true;
                }
            }
            if (tellSurface && drawRenderer != null) {
                rendererStarted = true;
                drawRenderer.onSurfaceCreated();
            }
            if (drawRenderer != null) {
                if (changeSize) {
                    drawRenderer.onSurfaceChanged(drawWidth, drawHeight);
                }
                drawRenderer.onDrawFrame();
            }
            // Swaps even with no renderer set; the rebuild happens at the next pass, which first
            // destroys the old EGL surface.
            if (egl.swap() != EGL14.EGL_SUCCESS) {
                // The surface is lost: make a new one for the next frame.
                synchronized (lock) {
                    surfaceReplaced = true;
                }
            }
            finishRender();
        }
    }

    /**
     * Also runs after a failed surface creation, so requestRenderAndWait does not wait for a frame
     * that never comes.
     */
    private void finishRender() {
        synchronized (lock) {
            renderComplete = true;
            lock.notifyAll();
        }
    }

    /**
     * Passing the same renderer again requests a render but does not repeat onSurfaceCreated.
     */
    public void setRenderer(IGLRender renderer) {
        synchronized (lock) {
            rendererChanged = this.renderer != renderer;
            this.renderer = renderer;
            requestRender = true;
            lock.notifyAll();
        }
    }

    /**
     * Moves drawing to a new surface; the EGL surface on the old one is given up.
     */
    public void setSurface(SurfaceTexture surfaceTexture) {
        // The same object is ignored. Replacing the surface does not request a render, so in
        // when-dirty mode the new surface is first drawn on the next request.
        synchronized (lock) {
            if (surface != surfaceTexture) {
                surface = surfaceTexture;
                surfaceReplaced = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Also requests a render, so a ready surface gets its first frame without a separate call.
     */
    public void surfaceCreated() {
        synchronized (lock) {
            hasSurface = true;
            requestRender = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns once the thread no longer draws on the surface.
     */
    public void surfaceDestroyed() {
        // Lets the caller release the SurfaceTexture only after the thread has dropped its EGL
        // surface on it. It does not wait when called on the thread itself, which would wait on
        // itself, or after the thread has ended.
        synchronized (lock) {
            hasSurface = false;
            lock.notifyAll();
            while (eglSurfaceCreated && !exited && Thread.currentThread() != this) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag for the caller and returns before the EGL surface
                    // is known to be gone.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void onWindowResize(int width, int height) {
        synchronized (lock) {
            // Any call requests a render, even at the same size; only a real change makes the
            // renderer get onSurfaceChanged.
            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
            }
            requestRender = true;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            requestRender = true;
            lock.notifyAll();
        }
    }

    /**
     * Requests a render and returns once it is drawn, or at once while nothing can be drawn.
     */
    public void requestRenderAndWait() {
        synchronized (lock) {
            // On the render thread a wait could never end, so it only asks for the next frame.
            if (Thread.currentThread() == this) {
                requestRender = true;
                return;
            }
            requestRender = true;
            renderComplete = false;
            lock.notifyAll();
            // readyToDraw is checked again after each wakeup. So the call returns at once with no
            // surface or size, and stops waiting if drawing becomes impossible.
            while (!exited && !renderComplete && readyToDraw()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (lock) {
            eventQueue.add(r);
            lock.notifyAll();
        }
    }

    /**
     * Stops the thread and returns once it has freed its EGL objects.
     */
    public void requestExitAndWait() {
        // Not waited for on the thread itself or before start, because exited would never be set
        // in those cases.
        synchronized (lock) {
            shouldExit = true;
            lock.notifyAll();
            if (Thread.currentThread() == this || getState() == State.NEW) {
                return;
            }
            while (!exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Chooses the frame buffer configuration, under either EGL API.
     */
    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);

        android.opengl.EGLConfig chooseConfig(android.opengl.EGLDisplay display, boolean recordable);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, EGLContext sharedContext);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);

        android.opengl.EGLContext createContextAPI17(android.opengl.EGLDisplay display, android.opengl.EGLConfig eglConfig, android.opengl.EGLContext sharedContext);

        void destroyContext(android.opengl.EGLDisplay display, android.opengl.EGLContext context);
    }

    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);

        android.opengl.EGLSurface createWindowSurface(android.opengl.EGLDisplay display, android.opengl.EGLConfig config, Object nativeWindow);

        void destroySurface(android.opengl.EGLDisplay display, android.opengl.EGLSurface surface);
    }

    /**
     * RGBA 8888, with a 16-bit depth buffer if asked, for the given OpenGL ES version (2 or 3).
     */
    public static class SimpleEGLConfigChooser implements EGLConfigChooser {

        private static final int EGL_OPENGL_ES2_BIT = 4;
        private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;

        private final boolean withDepthBuffer;
        private final int contextClientVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            this.withDepthBuffer = withDepthBuffer;
            this.contextClientVersion = contextClientVersion;
        }

        /**
         * Builds name-value pairs, adds the recordable pair only when asked, and ends with the
         * terminator given, since EGL10 and EGL14 each take their own NONE. Example: not
         * recordable gives six pairs plus the terminator, 13 ints.
         */
        private int[] attributes(int none, boolean recordable) {
            List<Integer> list = new ArrayList<Integer>();
            // Version 3 or above asks for ES 3 rendering and anything lower for ES 2; a depth of 0
            // requires no depth buffer.
            int[] pairs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0,
                    EGL10.EGL_RENDERABLE_TYPE, contextClientVersion >= 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL_OPENGL_ES2_BIT};
            for (int value : pairs) {
                list.add(value);
            }
            if (recordable) {
                list.add(EGL_RECORDABLE_ANDROID);
                list.add(1);
            }
            list.add(none);
            int[] result = new int[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = list.get(i);
            }
            return result;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attributes(EGL10.EGL_NONE, false), configs, 1, count) || count[0] <= 0) {
                throw new IllegalArgumentException("No EGL config matches");
            }
            return configs[0];
        }

        @TargetApi(17)
        @Override
        public android.opengl.EGLConfig chooseConfig(android.opengl.EGLDisplay display, boolean recordable) {
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attributes(EGL14.EGL_NONE, recordable), 0, configs, 0, 1, count, 0)
                    || count[0] <= 0) {
                throw new IllegalArgumentException("No EGL config matches");
            }
            return configs[0];
        }
    }

    private static class DefaultContextFactory implements EGLContextFactory {

        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        private final int contextClientVersion;

        DefaultContextFactory(int contextClientVersion) {
            this.contextClientVersion = contextClientVersion;
        }

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, EGLContext sharedContext) {
            // The shared context is passed on unchanged.
            int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, contextClientVersion, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, eglConfig, sharedContext, attributes);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }

        @TargetApi(17)
        @Override
        public android.opengl.EGLContext createContextAPI17(android.opengl.EGLDisplay display, android.opengl.EGLConfig eglConfig, android.opengl.EGLContext sharedContext) {
            int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, contextClientVersion, EGL14.EGL_NONE};
            return EGL14.eglCreateContext(display, eglConfig, sharedContext, attributes, 0);
        }

        @TargetApi(17)
        @Override
        public void destroyContext(android.opengl.EGLDisplay display, android.opengl.EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    }

    private static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            // No surface attributes are passed; the EGL14 variant passes a list holding only
            // EGL_NONE.
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }

        @TargetApi(17)
        @Override
        public android.opengl.EGLSurface createWindowSurface(android.opengl.EGLDisplay display, android.opengl.EGLConfig config, Object nativeWindow) {
            return EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[]{EGL14.EGL_NONE}, 0);
        }

        @TargetApi(17)
        @Override
        public void destroySurface(android.opengl.EGLDisplay display, android.opengl.EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    /**
     * Defaults to when-dirty rendering with no surface, renderer or chooser; the constructor reads
     * the values once.
     */
    public static class Builder {
        private int renderMode = RENDERMODE_WHEN_DIRTY;
        private Object surface;
        private IGLRender renderer;
        private EGLConfigChooser configChooser;

        public Builder setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public Builder setSurface(SurfaceTexture surface) {
            this.surface = surface;
            return this;
        }

        public Builder setRenderer(IGLRender renderer) {
            this.renderer = renderer;
            return this;
        }

        /**
         * An RGBA config for OpenGL ES 2, with a depth buffer if asked.
         */
        public Builder setEGLConfigChooser(boolean needDepth) {
            return setEGLConfigChooser(new SimpleEGLConfigChooser(needDepth, 2));
        }

        public Builder setEGLConfigChooser(EGLConfigChooser configChooser) {
            this.configChooser = configChooser;
            return this;
        }

        public GLThread createGLThread() {
            return new GLThread(this);
        }
    }
}
