// Stand-in for the 3D engine's native side of the sensor helper (see XEEngineStandIn): keeps the
// context it is given.
package com.dorviria.xeengine.standin;

import android.content.Context;

import com.dorviria.xeengine.sensor.XESensorHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XESensorHelper.class, isInAndroidSdk = false)
public class ShadowXESensorHelper {

    @Implementation
    protected static void nativeSetContext(Context context) {
        XEEngineStandIn.context = context;
    }
}
