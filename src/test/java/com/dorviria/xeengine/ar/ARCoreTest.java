/*
 * Checks that ARCore forwards projection, camera view and anchor arrays to the engine only after
 * runEngine, and only when each array is long enough, reading what arrived back from
 * XEEngineStandIn. tearDown ends the shared engine so the next test starts with it stopped.
 */
package com.dorviria.xeengine.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.standin.XEEngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ARCoreTest {

    @After
    public void tearDown() {
        XE3DEngine.getInstance().endEngine();
    }

    @Test
    public void matricesReachTheEngineOnlyWhileItRunsAndWhenLongEnough() {
        // Clears anything recorded by an earlier test, so the first null checks reflect this test
        // alone.
        XEEngineStandIn.reset();
        float[] m16 = new float[16];
        // The nonzero entries make these arrays differ from freshly zeroed ones, so the final
        // equality checks can only pass on the arrays actually sent.
        m16[0] = 1;
        float[] anchors = new float[24];
        anchors[23] = 2;
        ARCore.setProjections(m16);
        ARCore.setCameraViewMatrix(m16);
        ARCore.updateAnchors(anchors);
        assertNull(XEEngineStandIn.getProjection());
        assertNull(XEEngineStandIn.getCameraViewMatrix());
        assertNull(XEEngineStandIn.getAnchors());

        XE3DEngine.getInstance().configResourcePath("/sdcard/E30/internal", "/data/lib");
        XE3DEngine.getInstance().runEngine();
        // Each call here is one element short (15 of 16, 23 of 24) or null, so nothing is expected
        // to arrive even though the engine now runs.
        ARCore.setProjections(new float[15]);
        ARCore.setCameraViewMatrix(null);
        ARCore.updateAnchors(new float[23]);
        assertNull(XEEngineStandIn.getProjection());
        assertNull(XEEngineStandIn.getCameraViewMatrix());
        assertNull(XEEngineStandIn.getAnchors());

        ARCore.setProjections(m16);
        ARCore.setCameraViewMatrix(m16);
        ARCore.updateAnchors(anchors);
        assertArrayEquals(m16, XEEngineStandIn.getProjection(), 0);
        assertArrayEquals(m16, XEEngineStandIn.getCameraViewMatrix(), 0);
        assertArrayEquals(anchors, XEEngineStandIn.getAnchors(), 0);
    }
}
