/*
 * Renders into a texture view using state held in its GLTextureController: it reads and writes the
 * controller's isCreate, isLoadScene, sceneId and buffered frames fields directly. On the first
 * surface creation it configures and starts the engine and loads the scene. It then flushes every
 * track's buffered location into the engine.
 */
package com.dorviria.render;

import android.text.TextUtils;

import com.dorviria.widget.GLTextureView.IGLRender;
import com.dorviria.xeengine.XE3DEngine;

import java.util.Iterator;

final class GLRenderImpl implements IGLRender {
    final GLTextureController controller;

    GLRenderImpl(GLTextureController controller) {
        this.controller = controller;
    }

    @Override
    public void onStopRender() {
        XE3DEngine.getInstance().endEngine();
    }

    @Override
    public void onSurfaceCreated() {
        // Guarded by the controller's flag, which only remove clears, so a repeated creation
        // callback does not restart the engine.
        if (!controller.isCreate) {
            controller.isCreate = true;
            String libraryPath = controller.getLibraryPath();
            String internalPath = controller.getInternalPath();
            XE3DEngine.getInstance().configResourcePath(internalPath, libraryPath);
            XE3DEngine.getInstance().runEngine();
            XE3DEngine.getInstance().clearBackground();

            if (!TextUtils.isEmpty(controller.getScenePath())) {
                controller.isLoadScene = true;
                controller.sceneId = System.currentTimeMillis() + "_" + libraryPath;
                XE3DEngine.getInstance().loadSceneWithId(controller.getScenePath(), controller.sceneId);

                // 场景加载前缓存的位置数据，加载后补传
                if (controller.frames != null && controller.frames.size() > 0) {
                    Iterator<Integer> it = controller.frames.keySet().iterator();
                    while (it.hasNext()) {
                        int key = it.next().intValue();
                        float[] values = controller.frames.get(key);
                        XE3DEngine.getInstance().updateRelationLocationWithTrackId(key, values, controller.sceneId);
                    }

                    // Cleared after the replay so the same frames are not sent again after a later
                    // load.
                    controller.frames.clear();
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        XE3DEngine.getInstance().resizeWindow(width, height);
    }

    @Override
    public void onDrawFrame() {
        // Asks the container for the next render before drawing, then draws only once a scene id
        // exists.
        controller.container.requestRender();
        if (!TextUtils.isEmpty(controller.sceneId))
            XE3DEngine.getInstance().render(controller.sceneId);
    }
}
