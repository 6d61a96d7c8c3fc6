// Stand-in for the 3D engine's native AR input (see XEEngineStandIn): keeps the projection,
// camera view and anchor matrices it is given.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.ar.ARCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ARCore.class, isInAndroidSdk = false)
public class ShadowARCore {

    @Implementation
    protected static void nProjection(float[] viewMatrix) {
        XEEngineStandIn.projection = viewMatrix.clone();
    }

    @Implementation
    protected static void nCameraViewMatrix(float[] viewMatrix) {
        XEEngineStandIn.cameraViewMatrix = viewMatrix.clone();
    }

    @Implementation
    protected static void nSetAnchorList(float[] tracks) {
        XEEngineStandIn.anchors = tracks.clone();
    }
}
