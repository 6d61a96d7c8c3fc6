/*
 * Connects a GLSurfaceView renderer to the shared engine singleton. The constructor initialises
 * the engine. The first surface creation sets the resource paths, starts the engine and loads the
 * scene, and each frame then renders the current scene id. onPause and onDestroy end the engine
 * and reset the flag, so the next surface creation starts it again. A location frame sent before
 * the scene loads is held and replayed once loading is done.
 */
package com.dorviria.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.dorviria.xeengine.XE3DEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineRender implements GLSurfaceView.Renderer {
    private String internalPath, libraryPath, scenePath;
    private boolean isCreate;
    private String sceneId;
    private float[] frame;
    private boolean isLoadScene;

    public EngineRender(Context context, String internalPath, String libraryPath, String scenePath) {
        this.internalPath = internalPath;
        this.libraryPath = libraryPath;
        this.scenePath = scenePath;
        XE3DEngine.getInstance().init(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Guards against repeated surface callbacks; only onPause or onDestroy clears this flag.
        if (!isCreate) {
            isCreate = true;
            XE3DEngine.getInstance().configResourcePath(internalPath, libraryPath);
            XE3DEngine.getInstance().runEngine();
            XE3DEngine.getInstance().clearBackground();

            if (!TextUtils.isEmpty(scenePath)) {
                isLoadScene = true;
                // Ids join the current millis and the library path, so 1000 and "lib" give
                // "1000_lib".
                sceneId = System.currentTimeMillis() + "_" + libraryPath;
                XE3DEngine.getInstance().loadSceneWithId(scenePath, sceneId);

                if (frame != null)
                    XE3DEngine.getInstance().updateRelationLocation(frame, sceneId);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        XE3DEngine.getInstance().resizeWindow(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0, 0, 0, 0);
        // Nothing is drawn while no scene has been loaded.
        if (!TextUtils.isEmpty(sceneId))
            XE3DEngine.getInstance().render(sceneId);
    }

    public void onPause() {
        isCreate = false;
        XE3DEngine.getInstance().endEngine();
    }

    public void onDestroy() {
        isCreate = false;
        XE3DEngine.getInstance().endEngine();
    }

    public void uploadRelationLocation(float[] frame) {
        // Before the scene loads, only the latest frame is kept; each call overwrites the previous
        // one.
        if (isLoadScene)
            XE3DEngine.getInstance().updateRelationLocation(frame, sceneId);
        else
            this.frame = frame;
    }

    public void setScenePath(String scenePath) {
        // Empty or unchanged paths are ignored, so the same scene is not reloaded under a new id.
        if (!TextUtils.isEmpty(scenePath) && !TextUtils.equals(scenePath, this.scenePath)) {
            this.scenePath = scenePath;
            sceneId = System.currentTimeMillis() + "_" + libraryPath;
            XE3DEngine.getInstance().loadSceneWithId(this.scenePath, sceneId);
        }
    }

    public void tickTimeLineAndFrameSequence(long timestamp) {
        if (!TextUtils.isEmpty(sceneId))
            XE3DEngine.getInstance().tickTimeLineAndFrameSequence(timestamp, 0, sceneId);
    }
}
