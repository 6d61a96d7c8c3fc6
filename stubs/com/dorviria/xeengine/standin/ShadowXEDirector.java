// Stand-in for the 3D engine's native director (see XEEngineStandIn): runs between run and end,
// renders frames of a scene and sizes the one window.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.xnative.XEDirector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XEDirector.class, isInAndroidSdk = false)
public class ShadowXEDirector {
    /** The engine's one window. */
    static final long WINDOW = 1;

    @Implementation
    protected boolean nativeIsRunning() {
        return XEEngineStandIn.running;
    }

    @Implementation
    protected boolean nativeRun(String esPath, String libraryPath) {
        XEEngineStandIn.running = true;
        return true;
    }

    @Implementation
    protected void nativeEnd() {
        // The engine's scenes and window go with it.
        XEEngineStandIn.running = false;
        XEEngineStandIn.scenes.clear();
        XEEngineStandIn.windowWidth = XEEngineStandIn.windowHeight = 0;
    }

    @Implementation
    protected void nativeRender() {
        XEEngineStandIn.renderedFrames++;
    }

    @Implementation
    protected void nativeRenderScene(String sceneName) {
        XEEngineStandIn.renderedFrames++;
        XEEngineStandIn.renderedScene = sceneName;
    }

    @Implementation
    protected void nativeResizeWindow(float width, float height) {
        XEEngineStandIn.windowWidth = width;
        XEEngineStandIn.windowHeight = height;
    }

    @Implementation
    protected long nativeGetWindow() {
        return XEEngineStandIn.running ? WINDOW : 0;
    }
}
