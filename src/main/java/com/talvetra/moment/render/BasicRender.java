/*
 * Drives a camera preview through one RenderPipeline whose graph is a root renderer, an optional
 * swappable filter and a tail, with the subclass building root and tail. prepare must run first.
 * Other threads queue GL work with runOnDraw, and each display pass drains mRunOnDraw, then
 * mRunOnDrawEnd, on the drawing thread. release ends the pipeline, destroys the filters and the
 * camera texture, and drops any queued tasks.
 */
package com.talvetra.moment.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;

import java.util.LinkedList;
import java.util.Queue;

import project.android.imageprocessing.a.RenderPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

/**
 * Base of the renders: a root input, an optional selected filter and a tail feeding the
 * subclass's endpoints, run by one pipeline. Size changes and other set-up are queued and run on
 * the thread that draws.
 */
public abstract class BasicRender {

    public interface SurfaceChangedListener {
        void onSurfaceChanged(Size visualSize);
    }

    /**
     * prepare reads the preview size from here, and the size listener reads visualWidth and
     * visualHeight right after updateSize.
     */
    protected MRCoreParameters mrCoreParameters;
    protected project.android.imageprocessing.d.GLTextureOutputRenderer mRootRender;
    protected BasicFilter mTailRender;
    /**
     * Exists only between prepare and release; addFilterToDestroy ignores filters while it is
     * null.
     */
    protected RenderPipeline pipeline;
    /**
     * Each queue is locked on itself, so runOnDraw may be called from any thread while the drawing
     * thread drains it.
     */
    protected final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    protected final Queue<Runnable> mRunOnDrawEnd = new LinkedList<>();

    private BasicFilter mSelectFilter;
    private SurfaceChangedListener mSurfaceChangedListener;
    /**
     * volatile because it is set from a thread other than the one calling drawFrame; nothing here
     * sets it back to false.
     */
    private volatile boolean mIdle = false;
    private int mCameraTextureId = 0;

    public BasicRender(MRCoreParameters mrCoreParameters) {
        this.mrCoreParameters = mrCoreParameters;
    }

    /**
     * Builds the subclass's filters (mRootRender and mTailRender at least).
     */
    protected abstract void initInternalFilter();

    protected abstract void drawDataToCodec();

    abstract void updateSize(Size screenSize, boolean isFrontCam, int screenOrientation);

    /**
     * Builds the graph root -> filter -> tail; no GL call is made here.
     */
    public boolean prepare(MRConfig config, BasicFilter filter) {
        initInternalFilter();
        mSelectFilter = filter;
        if (filter != null) {
            mRootRender.addTarget(filter);
            filter.addTarget(mTailRender);
        } else {
            mRootRender.addTarget(mTailRender);
        }
        // Uses previewVideoWidth and previewVideoHeight, so they must be set before prepare.
        pipeline = new RenderPipeline();
        pipeline.setDefaultRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
        pipeline.addRootRenderer(mRootRender);
        pipeline.startRendering();
        return true;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * The lock is held while tasks run; a task that queues more work from this thread re-enters
     * the lock, and that work runs in this same drain.
     */
    protected void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * The camera's SurfaceTexture; the frames themselves come in as bytes.
     */
    public SurfaceTexture createTexture() {
        // Must be called with a current GL context; the name is kept so release can delete it.
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mCameraTextureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraTextureId);
        // External textures accept only NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return new SurfaceTexture(mCameraTextureId);
    }

    /**
     * Stops drawing the input (after a camera error).
     */
    public void switchToIdleRenderer() {
        mIdle = true;
    }

    /**
     * Puts filter between the root and the tail; the one it replaces is destroyed on the next pass.
     */
    public void selectFilter(BasicFilter filter) {
        // Reselecting the current filter must return here; otherwise that filter would be queued
        // for destruction and then wired back in.
        if (filter == mSelectFilter || mRootRender == null) {
            return;
        }
        mRootRender.clearTarget();
        if (mSelectFilter != null) {
            mSelectFilter.clearTarget();
            // Detached at once but destroyed by the pipeline; with no pipeline it is only
            // detached.
            addFilterToDestroy(mSelectFilter);
        }
        mSelectFilter = filter;
        if (filter != null) {
            mRootRender.addTarget(filter);
            filter.addTarget(mTailRender);
        } else {
            mRootRender.addTarget(mTailRender);
        }
    }

    public void setTimeStamp(long timeStamp) {
        if (mSelectFilter instanceof TimeStampSettable) {
            ((TimeStampSettable) mSelectFilter).setTimeStamp(timeStamp);
        }
    }

    public void drawFrame(int textureId) {
        // While idle, the queued tasks are not drained either, so queued size updates wait.
        if (!mIdle) {
            drawDataToDispalay();
        }
    }

    /**
     * The base only runs the queued tasks; subclasses draw the pipeline first.
     */
    protected void drawDataToDispalay() {
        // Ordinary tasks run before end tasks, and an ordinary task that queues an end task sees
        // it run in the same pass.
        runAll(mRunOnDraw);
        runAll(mRunOnDrawEnd);
    }

    public void drawCodecFrame() {
        drawDataToCodec();
    }

    public void addFilterToDestroy(BasicFilter filter) {
        if (pipeline != null && filter != null) {
            pipeline.addFilterToDestroy(filter);
        }
    }

    public void setOnSurfaceChangedListener(SurfaceChangedListener listener) {
        mSurfaceChangedListener = listener;
    }

    /**
     * Applied on the drawing thread; then the listener hears of the visual size.
     */
    public void updateRenderSize(final Size size, final boolean isFrontCam, final int orientation) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                updateSize(size, isFrontCam, orientation);
                // Read once into a local, so a listener set to null on another thread cannot
                // change between the check and the call.
                SurfaceChangedListener listener = mSurfaceChangedListener;
                if (listener != null) {
                    listener.onSurfaceChanged(new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight));
                }
            }
        });
    }

    public void release() {
        if (pipeline != null) {
            pipeline.onDestroy();
            pipeline = null;
        }
        if (mSelectFilter != null) {
            mSelectFilter.destroy();
            mSelectFilter = null;
        }
        if (mTailRender != null) {
            mTailRender.destroy();
            mTailRender = null;
        }
        if (mCameraTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mCameraTextureId}, 0);
            mCameraTextureId = 0;
        }
        // Tasks still queued are dropped without running, so a pending size update never reaches
        // the listener.
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.clear();
        }
    }
}
