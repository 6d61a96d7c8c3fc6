/*
 * Checks that MMParamsInfo builds a params object matching its type constant and that its setters
 * write straight into that object. It then checks that the ObjectDetector singleton can load a
 * model again after release.
 */
package com.core.glcore.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welnotec.BaseParams;
import com.welnotec.bodylandmark.BodyLandmarkParams;
import com.welnotec.videoprocessor.VideoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MMParamsInfoTest {

    @Test
    public void videoParamsCarryTheBaseFaceAndVideoSettingsInOneObject() {
        MMParamsInfo info = new MMParamsInfo(MMParamsInfo.VIDEO_PARAMS_TYPE);
        info.setRotateDegree(270);
        info.setFlipedShow(true);
        info.setMaxFaces(3);
        info.setWarpLevel1(0.5f);
        // The cast holds only because the video type builds VideoParams; the setters above already
        // show through it.
        VideoParams params = (VideoParams) info.getParams();
        assertEquals(270, params.rotate_degree_);
        assertTrue(params.fliped_show_);
        assertEquals(3, params.max_faces_);
        assertEquals(0.5f, params.warp_level1_, 0f);
        // Already allocated after construction, so no setter has to create it.
        assertNotNull("warp levels are there to be written", params.warp_level_group_);
    }

    @Test
    public void basicAndBodyParamsAreBuiltForTheirType() {
        MMParamsInfo basic = new MMParamsInfo(MMParamsInfo.BASIC_PARAMS_TYPE);
        basic.setRotateDegree(90);
        BaseParams base = basic.getParams();
        assertNotNull(base);
        assertEquals(90, base.rotate_degree_);

        MMParamsInfo body = new MMParamsInfo(MMParamsInfo.BODY_PARAMS_TYPE);
        body.setUseTracking(true);
        body.setBodyLandDebugOn(true);
        BodyLandmarkParams params = (BodyLandmarkParams) body.getParams();
        // getBodyLandmarkParams returns the same instance as getParams, not a second copy.
        assertSame(params, body.getBodyLandmarkParams());
        assertTrue(params.use_tracking_);
        assertTrue(params.debug_on_);
    }

    @Test
    public void objectDetectorLoadsItsModelAgainAfterRelease() throws Exception {
        File model = File.createTempFile("gesture", ".model");
        Files.write(model.toPath(), new byte[]{1, 2, 3});
        // A shared singleton; the final release leaves it unloaded for other tests.
        ObjectDetector detector = ObjectDetector.getInstance();
        // A path to a file that does not exist fails the load.
        assertFalse(detector.loadModel(new File(model.getParent(), "missing.model").getPath()));
        assertTrue(detector.loadModel(model.getPath()));

        detector.release();
        detector.create();
        // An empty byte array still succeeds after release and create, because the path loaded
        // earlier is used again.
        assertTrue("reloaded from the remembered path", detector.loadModel(new byte[0]));
        detector.release();
    }
}
