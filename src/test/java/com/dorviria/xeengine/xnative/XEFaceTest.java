/*
 * Runs the engine and hands XEFace one tracked face. It checks that render passes the face on with
 * its track id, its bounds and an expression computed from its landmarks, and that a later empty
 * list clears the faces. tearDown ends the engine.
 */
package com.dorviria.xeengine.xnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.bean.XEFaceInfo;
import com.dorviria.xeengine.standin.XEEngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XEFaceTest {

    @After
    public void tearDown() {
        XE3DEngine.getInstance().endEngine();
    }

    @Test
    public void facesReachTheEngineAtRenderWithTheirMouthState() {
        XEEngineStandIn.reset();
        XE3DEngine engine = XE3DEngine.getInstance();
        engine.configResourcePath("/sdcard/E30/internal", "/data/lib");
        engine.runEngine();
        XEFaceInfo face = new XEFaceInfo();
        face.trackId = 7;
        face.faceBounds = new float[]{1, 2, 3, 4};
        // Face 140 wide, mouth 20 open: above 140/10, so open.
        face.landmarks68 = new float[136];
        // Every other landmark entry stays 0, so the distances measured against them equal the set
        // values: 140 and 20. Since 20 > 140 / 10 = 14, expression becomes 1.
        face.landmarks68[16] = 140;
        face.landmarks68[66 + 68] = 20;
        XEFace.setFaceInfo(Collections.singletonList(face));
        engine.render("s");
        assertEquals(1, XEEngineStandIn.getFaces().size());
        XEFaceInfo kept = XEEngineStandIn.getFaces().get(0);
        assertEquals(7, kept.trackId);
        assertArrayEquals(new float[]{1, 2, 3, 4}, kept.faceBounds, 0);
        assertEquals(1, kept.expression);

        // An empty list replaces the earlier face rather than being ignored, so the next render
        // leaves the engine with none.
        XEFace.setFaceInfo(Collections.<XEFaceInfo>emptyList());
        engine.render("s");
        assertTrue(XEEngineStandIn.getFaces().isEmpty());
    }
}
