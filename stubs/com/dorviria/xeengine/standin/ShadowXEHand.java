// Stand-in for the 3D engine's native hand input (see XEEngineStandIn): keeps the hands it is given.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.bean.XEHandInfo;
import com.dorviria.xeengine.xnative.XEHand;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(value = XEHand.class, isInAndroidSdk = false)
public class ShadowXEHand {

    @Implementation
    protected static void nativeSetHands(ArrayList<XEHandInfo> value) {
        XEEngineStandIn.hands = XEEngineStandIn.copyOf(value);
    }
}
