// Stand-in for the 3D engine's native body input (see XEEngineStandIn): keeps the bodies it is given.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.cv.CVBody;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CVBody.class, isInAndroidSdk = false)
public class ShadowCVBody {

    @Implementation
    protected static void nativeSetBodys(float[][] bodys) {
        XEEngineStandIn.bodys = bodys;
    }
}
