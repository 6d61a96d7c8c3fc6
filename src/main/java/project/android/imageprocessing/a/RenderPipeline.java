/*
 * Drives frames on the GL thread. While rendering is on, each onDrawFrame first destroys the
 * filters queued with addFilterToDestroy, then calls onDrawFrame on a copy of the root list, and
 * the roots push their output down their target chains. The root list and the destroy queue each
 * sit under their own lock, and the copies let other threads add to them while a pass runs.
 * startRendering must come before any frame is drawn, and onDestroy turns rendering off before it
 * tears the roots down.
 */
package project.android.imageprocessing.a;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.Pipeline;
import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * The render pipeline: each pass draws its root renderers, which hand their output down their
 * targets. Filters taken out of use are destroyed at the start of the next pass, on the GL thread.
 */
public class RenderPipeline extends Pipeline {

    private final List<GLTextureOutputRenderer> rootRenderers = new ArrayList<GLTextureOutputRenderer>();
    private final List<BasicFilter> filtersToDestroy = new ArrayList<BasicFilter>();
    private int width;
    private int height;
    private volatile boolean rendering;

    public RenderPipeline() {
        super();
    }

    /**
     * Size given to roots that have none when they are added.
     */
    public void setDefaultRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addRootRenderer(GLTextureOutputRenderer rootRenderer) {
        // A root that already has a width keeps its size. The default applies only when both
        // default dimensions are positive, so setDefaultRenderSize must be called before
        // addRootRenderer to have any effect.
        if (rootRenderer.getWidth() <= 0 && width > 0 && height > 0) {
            rootRenderer.setRenderSize(width, height);
        }
        synchronized (rootRenderers) {
            rootRenderers.add(rootRenderer);
        }
    }

    public void startRendering() {
        rendering = true;
    }

    public void onDrawFrame() {
        if (!rendering) {
            return;
        }
        destroyQueued();
        List<GLTextureOutputRenderer> roots;
        synchronized (rootRenderers) {
            roots = new ArrayList<GLTextureOutputRenderer>(rootRenderers);
        }
        for (GLTextureOutputRenderer root : roots) {
            root.onDrawFrame();
        }
    }

    public void addFilterToDestroy(BasicFilter filter) {
        synchronized (filtersToDestroy) {
            filtersToDestroy.add(filter);
        }
    }

    private void destroyQueued() {
        List<BasicFilter> filters;
        synchronized (filtersToDestroy) {
            filters = new ArrayList<BasicFilter>(filtersToDestroy);
            // Clearing under the same lock as the copy means a filter queued during the destroy
            // loop waits for the next pass, so it is neither lost nor destroyed twice.
            filtersToDestroy.clear();
        }
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
    }

    /**
     * Stops rendering and destroys the roots and the queued filters.
     */
    public void onDestroy() {
        rendering = false;
        destroyQueued();
        synchronized (rootRenderers) {
            for (GLTextureOutputRenderer root : rootRenderers) {
                root.destroy();
            }
            rootRenderers.clear();
        }
    }
}
