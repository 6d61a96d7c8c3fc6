// Stand-in for the 3D engine's native scene manager (see XEEngineStandIn): loads a scene under
// its id from its path, places its actor at the relation location last given, advances its
// timeline, answers the actor's frame, and forgets the scene on unload.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.xnative.XESceneFilterManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(value = XESceneFilterManager.class, isInAndroidSdk = false)
public class ShadowXESceneFilterManager {

    @Implementation
    protected void nativeLoadSceneWithId(String scenePath, String sceneId) {
        XEEngineStandIn.scenes.put(sceneId, new XEEngineStandIn.Scene(scenePath));
    }

    @Implementation
    protected void nativeUnloadScene(String sceneId) {
        XEEngineStandIn.scenes.remove(sceneId);
    }

    @Implementation
    protected void nativeTickTimeLineAndFrameSequence(float deltaTime, int deltaFrm, String sceneId) {
        XEEngineStandIn.Scene scene = XEEngineStandIn.scenes.get(sceneId);
        if (scene != null) {
            scene.time += deltaTime;
            scene.frame += deltaFrm;
        }
    }

    @Implementation
    protected void nativeUpdateRelationLocationFrame(float[] arr, String sceneId) {
        nativeUpdateRelationLocationFrameWithTrackId(-1, arr, sceneId);
    }

    @Implementation
    protected void nativeUpdateRelationLocationFrameWithTrackId(int trackId, float[] arr, String sceneId) {
        XEEngineStandIn.Scene scene = XEEngineStandIn.scenes.get(sceneId);
        if (scene != null) {
            scene.actorFrame = Arrays.copyOf(arr, 4);
            scene.trackId = trackId;
        }
    }

    @Implementation
    protected float[] nativeGetActorLocationFrame(String sceneId) {
        XEEngineStandIn.Scene scene = XEEngineStandIn.findScene(sceneId);
        return scene == null || scene.actorFrame == null ? null : scene.actorFrame.clone();
    }
}
