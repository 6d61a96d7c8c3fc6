/*
 * Connects a GLTextureView's surface-texture callbacks to a single GLThread. The thread is created
 * lazily when a surface becomes available or changes size, and it is stopped when the surface is
 * destroyed or the view detaches. Runnables queued before any thread exists are kept in a list and
 * replayed once one is built. The view is held through a WeakReference, so the presenter does not
 * keep it reachable. Render requests do nothing while no thread exists.
 */
package com.dorviria.presenter.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.dorviria.gl.GLThread;
import com.dorviria.presenter.IGLPresenter;
import com.dorviria.widget.GLTextureView;
import com.dorviria.widget.GLTextureView.IGLRender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GLPresenterImpl implements IGLPresenter {

    private WeakReference<GLTextureView> mView;
    private GLThread mGLThread;
    private IGLRender renderer;
    private List<Runnable> cacheEvents = new ArrayList<Runnable>();

    public GLPresenterImpl(GLTextureView view) {
        mView = new WeakReference<GLTextureView>(view);
    }

    @Override
    public void init() {
    }


    @Override
    public void queueEvent(Runnable r) {
        if (mGLThread != null) {
            mGLThread.queueEvent(r);
        } else {
            // Events that arrive before a thread exists wait here in arrival order until
            // createGLThread hands them over.
            cacheEvents.add(r);
        }
    }

    @Override
    public void requestRender() {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    @Override
    public void requestRenderAndWait() {
        if (mGLThread != null) {
            mGLThread.requestRenderAndWait();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mGLThread != null) {
            mGLThread.requestExitAndWait();
            mGLThread = null;
        }
    }

    @Override
    public void setGLRender(IGLRender renderer) {
        this.renderer = renderer;
        // A running thread gets the renderer now; otherwise the stored field is passed to the
        // builder when the thread is created.
        if (mGLThread != null) {
            mGLThread.setRenderer(renderer);
        }
    }

    @Override
    public GLThread createGLThread(SurfaceTexture surfaceTexture) {
        // Repeated calls, such as from every size change, reuse the one thread rather than
        // starting another.
        if (mGLThread != null) {
            return mGLThread;
        }
        GLThread.Builder builder = new GLThread.Builder();
        mGLThread = builder.setRenderMode(getRenderMode())
                .setSurface(surfaceTexture)
                .setRenderer(renderer)
                .setEGLConfigChooser(true)
                .setEGLConfigChooser(new GLThread.SimpleEGLConfigChooser(true, 2))
                .createGLThread();
        mGLThread.start();
        // Once started, the thread is told the surface exists and given the view's current size,
        // then waits for one frame.
        GLTextureView view = getView();
        if (view != null) {
            updateSurface(view.getWidth(), view.getHeight());
        }
        // Replay events queued before the thread existed
        for (Runnable r : cacheEvents) {
            mGLThread.queueEvent(r);
        }
        // Clearing means a later thread, built after this one exits, does not replay these events
        // a second time.
        cacheEvents.clear();
        return mGLThread;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mGLThread == null) {
            createGLThread(surface);
        } else {
            mGLThread.setSurface(surface);
            updateSurface(width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A size change that arrives before any availability callback still builds and starts the
        // thread here.
        GLThread glThread = createGLThread(surface);
        glThread.onWindowResize(width, height);
        glThread.requestRenderAndWait();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mGLThread != null) {
            mGLThread.surfaceDestroyed();
            // Blocks until the thread exits; nulling the field lets the next available surface
            // build a fresh thread.
            mGLThread.requestExitAndWait();
            mGLThread = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //Intentionally empty
    }

    private void updateSurface(int width, int height) {
        if (mGLThread != null) {
            mGLThread.surfaceCreated();
            mGLThread.onWindowResize(width, height);
            mGLThread.requestRenderAndWait();
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mGLThread != null) {
            // if the thread hasn't been stopped, stop it now
            mGLThread.requestExitAndWait();
        }
    }

    /**
     * Package-private hook for the builder's render mode; this mode redraws only when a render is
     * requested.
     */
    int getRenderMode() {
        return GLThread.RENDERMODE_WHEN_DIRTY;
    }

    GLTextureView getView() {
        // Null once the referenced view has been garbage collected.
        return mView == null ? null : mView.get();
    }

    Context getContext() {
        GLTextureView view = getView();
        return view == null ? null : view.getContext();
    }


}
