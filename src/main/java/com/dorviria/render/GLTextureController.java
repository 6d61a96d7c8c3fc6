/*
 * Base class that owns a texture view container and the state its GLRenderImpl reads, while
 * subclasses supply the internal, library and scene paths. add initialises the engine and attaches
 * a new renderer. remove detaches the view and resets the flags, so the next surface creation
 * starts over. Locations sent before the scene loads are kept per track id and replayed by the
 * renderer.
 */
package com.dorviria.render;

import android.text.TextUtils;

import com.dorviria.listener.ISurfaceListener;
import com.dorviria.widget.GLTextureView.IGLRender;
import com.dorviria.widget.GLTextureViewContainer;
import com.dorviria.xeengine.XE3DEngine;

import java.util.HashMap;
import java.util.Map;

public abstract class GLTextureController {
    GLTextureViewContainer container;
    boolean isCreate;
    String sceneId;
    boolean isLoadScene;
    /**
     * Keyed by track id; a repeated id keeps only its latest frame.
     */
    Map<Integer, float[]> frames = new HashMap<>();
    private IGLRender mRender;

    public GLTextureController(GLTextureViewContainer container) {
        this.container = container;
    }

    public void remove() {
        if (container != null) container.remove();

        isCreate = false;
        isLoadScene = false;
    }

    public boolean isAddedTextureView() {
        return container != null && container.getChildCount() > 0;
    }

    public void add() {
        XE3DEngine.getInstance().init(container.getContext());

        // A fresh renderer is made on each add, and it shares this controller's fields rather than
        // copying them.
        mRender = new GLRenderImpl(GLTextureController.this);

        if (container != null) {
            container.add();
            container.setGLRender(mRender);
        }
    }

    public void uploadRelationLocation(float[] frame) {
        // Without a track id the frame is buffered under key 1, so it shares a slot with track 1
        // from uploadRelationLocationWithTrackId.
        if (isLoadScene)
            XE3DEngine.getInstance().updateRelationLocation(frame, sceneId);
        else
            frames.put(1, frame);
    }


    public void uploadRelationLocationWithTrackId(int trackId, float[] frame) {
        if (isLoadScene)
            XE3DEngine.getInstance().updateRelationLocationWithTrackId(trackId, frame, sceneId);
        else
            frames.put(trackId, frame);
    }

    public void tickTimeLineAndFrameSequence(long timestamp) {
        if (!TextUtils.isEmpty(sceneId))
            XE3DEngine.getInstance().tickTimeLineAndFrameSequence(timestamp, 0, sceneId);
    }

    public abstract String getInternalPath();

    public abstract String getLibraryPath();

    public abstract String getScenePath();

    public void setScenePath(String newScenePath) {
        // Compares against the subclass's getScenePath. A new non-empty path loads under a fresh
        // "millis_libraryPath" id, and onDrawFrame switches to that id on the next frame.
        if (!TextUtils.isEmpty(newScenePath) && !TextUtils.equals(newScenePath, getScenePath())) {
            sceneId = System.currentTimeMillis() + "_" + getLibraryPath();
            XE3DEngine.getInstance().loadSceneWithId(newScenePath, sceneId);
        }
    }

    public void setSurfaceListener(ISurfaceListener listener) {
        if (container != null) container.setSurfaceListener(listener);
    }
}
