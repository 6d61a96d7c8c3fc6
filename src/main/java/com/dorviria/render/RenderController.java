/*
 * Binds an EngineRender built from the subclass's paths to a render view container and forwards
 * lifecycle and location calls to it. onPause stops both the view and the engine. onResume only
 * resumes the view, and the renderer restarts the engine when its surface is created again.
 */
package com.dorviria.render;

import com.dorviria.widget.RenderViewContainer;

public abstract class RenderController {
    private RenderViewContainer container;
    private EngineRender render;

    public RenderController(RenderViewContainer container) {
        this.container = container;
        // init runs inside this constructor and calls the abstract getters, so they run before any
        // subclass fields are assigned.
        init();
    }

    private void init() {
        render = new EngineRender(container.getContext(), getInternalPath(), getLibraryPath(), getScenePath());
        container.setRender(render);
    }

    public void onPause() {
        if (container != null) container.onPause();
        if (render != null) render.onPause();
    }

    public void onResume() {
        if (container != null) container.onResume();
    }

    public void onDestroy() {
        if (render != null) render.onDestroy();
    }

    public void uploadRelationLocation(float[] frame) {
        if (render != null) render.uploadRelationLocation(frame);
    }

    public void tickTimeLineAndFrameSequence(long timestamp) {
        if (render != null) render.tickTimeLineAndFrameSequence(timestamp);
    }

    public abstract String getInternalPath();

    public abstract String getLibraryPath();

    public abstract String getScenePath();

    public void setScenePath(String newScenePath) {
        if (render != null) render.setScenePath(newScenePath);
    }
}
