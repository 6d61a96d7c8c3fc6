/*
 * Drives MRegisterManager through one registration and checks what it reports. Two centred frames
 * go in during the front step, then three pairs of shifted frames during the side step. The Steps
 * listener records the order of the callbacks. The test checks that the map handed to onFinish
 * holds the very same image objects the per-step callbacks received. The config matches Frames'
 * 120 by 120 size, with rotation 0 and the front-camera flag off.
 */
package com.dorviria.scan.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dorviria.scan.app.MAppContext;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.bean.MNRegisterStep;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.listener.OnRegisterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MRegisterManagerTest {

    /** Keeps the order of the steps and what they hand over. */
    static class Steps implements OnRegisterListener {
        final List<String> events = new ArrayList<>();
        final HashMap<Integer, MNImage> captured = new HashMap<>();
        HashMap<Integer, MNImage> finished;

        @Override public void onErrorFactRect(int errorType, int quality) { }
        @Override public void onNoFace() { }
        @Override public void onNoFrontFace() { events.add("noFront"); }
        @Override public void onNoUnFrontFace() { events.add("noSide"); }
        @Override public void onRect(float[] faceRect, float[] eulerAngles) { }
        @Override public void onStepFrontStart() { events.add("frontStart"); }
        @Override public void onStepSideStart() { events.add("sideStart"); }
        @Override public void onStepFrontEnd(MNImage image) { events.add("front"); captured.put(0, image); }
        @Override public void onStepLeftEnd(MNImage image) { events.add("left"); captured.put(1, image); }
        @Override public void onStepRightEnd(MNImage image) { events.add("right"); captured.put(2, image); }
        @Override public void onStepTopEnd(MNImage image) { events.add("top"); captured.put(4, image); }
        @Override public void onStepBottomEnd(MNImage image) { events.add("bottom"); }
        @Override public void onFinish(HashMap<Integer, MNImage> images) { events.add("finish"); finished = images; }
    }

    private static MRegisterScanConfig config() {
        MRegisterScanConfig config = MRegisterScanConfig.obtain();
        config.width = Frames.SIZE;
        config.height = Frames.SIZE;
        config.rotateDegree = 0;
        config.isFrontCamera = false;
        return config;
    }

    @Test
    public void centredThenTurnedFaceGivesFrontAndSideCapturesThenFinish() {
        MAppContext.init(RuntimeEnvironment.getApplication());
        MRegisterScanConfig config = config();
        Steps steps = new Steps();
        MRegisterManager manager = new MRegisterManager();
        manager.bindRegisterListener(steps);

        // (120 - 40) / 2 = 40, the corner of a centred patch.
        int centre = (Frames.SIZE - Frames.FACE) / 2;
        // A frame near the centre asks for a capture, the next one takes it.
        for (int i = 0; i < 2; i++) {
            manager.processRegisterVideoFrameBuffer(config, Frames.centred(1), MNRegisterStep.MN_REGISTER_STEP_FRONT);
        }
        // Moving by 25 puts the corner at x 15, x 65 and y 15, all inside the 0..80 range Frames
        // allows. Each frame is sent twice, following the same ask-then-take pattern as the front
        // step.
        for (byte[] turned : new byte[][]{Frames.frame(1, centre - 25, centre), Frames.frame(1, centre + 25, centre),
                Frames.frame(1, centre, centre - 25)}) {
            for (int i = 0; i < 2; i++) {
                manager.processRegisterVideoFrameBuffer(config, turned, MNRegisterStep.MN_REGISTER_STEP_UNFRONT);
            }
        }

        // No noFront or noSide event may occur. left, right and top arrive in the order their
        // frames were fed. finish follows top without any bottom step.
        assertEquals("[frontStart, front, sideStart, left, right, top, finish]", steps.events.toString());
        // Key 3 is in the final map although no step callback handed it over.
        assertEquals("[0, 1, 2, 3, 4]", steps.finished.keySet().toString());
        // Key 3 is skipped here because none of the per-step callbacks captured it.
        for (int type : new int[]{0, 1, 2, 4}) {
            assertSame(steps.captured.get(type), steps.finished.get(type));
            assertNotNull(steps.finished.get(type).faces.get(0).features);
            assertNotNull(steps.finished.get(type).bitmap);
        }
        // The entry under key 3 reuses the front image's face list object.
        assertSame(steps.finished.get(0).faces, steps.finished.get(3).faces);
    }
}
