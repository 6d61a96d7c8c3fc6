// Stand-in for the 3D engine's native sensor input (see XEEngineStandIn): keeps the last
// accelerometer reading and the last orientation it is given.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.sensor.XEAccelerometer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XEAccelerometer.class, isInAndroidSdk = false)
public class ShadowXEAccelerometer {

    @Implementation
    protected static void nativeOnSensorChanged(float x, float y, float z, long timeStamp) {
        XEEngineStandIn.acceleration = new float[]{x, y, z};
        XEEngineStandIn.accelerationTime = timeStamp;
    }

    @Implementation
    protected static void nativeSensorQuatUpdate(float w, float x, float y, float z) {
        XEEngineStandIn.quaternion = new float[]{w, x, y, z};
    }
}
