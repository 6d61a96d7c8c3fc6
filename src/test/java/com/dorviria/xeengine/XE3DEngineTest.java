/*
 * Checks the process-wide XE3DEngine singleton against XEEngineStandIn, which records rendered
 * frames, scene state and touches. Each test resets the recorder, initialises the engine with the
 * Robolectric application and sets both resource paths. tearDown ends the engine so that no test
 * starts with another test's engine running. The tests cover queued events, runEngine's path
 * check, actor frames following relation locations, tick deltas and window hit testing.
 */
package com.dorviria.xeengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorviria.xeengine.standin.XEEngineStandIn;
import com.dorviria.xeengine.xnative.XEDirector;
import com.dorviria.xeengine.xnative.XEWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XE3DEngineTest {
    /**
     * getInstance returns the shared engine, which is why every test ends it in tearDown.
     */
    private final XE3DEngine engine = XE3DEngine.getInstance();

    @Before
    public void setUp() {
        XEEngineStandIn.reset();
        engine.init(RuntimeEnvironment.getApplication());
        engine.configResourcePath("/sdcard/E30/internal", "/data/lib");
    }

    @After
    public void tearDown() {
        engine.endEngine();
    }

    @Test
    public void queuedEventsRunInOrderAtRenderOnlyWhileTheEngineRuns() {
        List<String> ran = new ArrayList<>();
        // The low-priority event is queued first, before two default-priority ones.
        engine.queueEvent(() -> ran.add("low"), XEDirector.PRIORITY_LOW);
        engine.queueEvent(() -> ran.add("a"));
        engine.queueEvent(() -> ran.add("b"));
        // Before runEngine nothing runs at render, and the events stay queued.
        engine.render("scene");
        assertTrue(ran.isEmpty());

        assertTrue(engine.runEngine());
        assertTrue(engine.isRunning());
        engine.render("scene");
        // Default-priority events run in queue order ahead of the earlier low one. One frame is
        // rendered, with the scene "scene".
        assertEquals(Arrays.asList("a", "b", "low"), ran);
        assertEquals(1, XEEngineStandIn.getRenderedFrames());
        assertEquals("scene", XEEngineStandIn.getRenderedScene());

        // After endEngine, neither queued events nor render run: ran stays at 3 and the frame
        // count at 1.
        engine.endEngine();
        assertFalse(engine.isRunning());
        engine.queueEvent(() -> ran.add("c"));
        engine.render("scene");
        assertEquals(3, ran.size());
        assertEquals(1, XEEngineStandIn.getRenderedFrames());
    }

    @Test
    public void runNeedsBothPaths() {
        // An empty first path is enough to make runEngine fail and leave the engine stopped.
        engine.configResourcePath("", "/data/lib");
        assertFalse(engine.runEngine());
        assertFalse(engine.isRunning());
    }

    @Test
    public void sceneFollowsTheRelationLocationAndReportsItAsActorFrame() {
        engine.runEngine();
        // The scene is loaded from the path ending in chr1 under the id "1_lib". Its frame can
        // later be read by either name.
        engine.loadSceneWithId("/sdcard/pet/chr1", "1_lib");
        engine.updateRelationLocation(new float[]{10, 20, 100, 200}, "1_lib");
        // A relation location only takes effect at render, so the frame is still null here.
        assertNull(engine.getActorLocationFrame("1_lib"));
        engine.render("1_lib");
        assertArrayEquals(new float[]{10, 20, 100, 200}, engine.getActorLocationFrame("1_lib"), 0);
        assertArrayEquals(new float[]{10, 20, 100, 200}, engine.getActorLocationFrame("chr1"), 0);

        engine.updateRelationLocationWithTrackId(3, new float[]{30, 40, 50, 60}, "1_lib");
        // After the next render the frame is the track-3 rectangle. The later three-value update
        // leaves no mark.
        engine.updateRelationLocation(new float[]{1, 2, 3}, "1_lib");
        engine.render("1_lib");
        assertArrayEquals(new float[]{30, 40, 50, 60}, engine.getActorLocationFrame("1_lib"), 0);
        assertNull(engine.getActorLocationFrame("other"));

        engine.endEngine();
        // Ending the engine clears actor frames.
        assertNull(engine.getActorLocationFrame("1_lib"));
    }

    @Test
    public void tickHandsTheSceneTheTimeSinceItsLastTick() {
        engine.runEngine();
        engine.loadSceneWithId("/sdcard/pet/chr1", "s");
        // Ticks at 10000, 10500 and 10750 ms give deltas of 0.5 s and 0.25 s. After render the
        // scene's time is their sum, 0.75, so the first tick adds nothing. frame takes the last
        // tick's value, 1.
        engine.tickTimeLineAndFrameSequence(10_000, 0, "s");
        engine.tickTimeLineAndFrameSequence(10_500, 0, "s");
        engine.tickTimeLineAndFrameSequence(10_750, 1, "s");
        engine.render("s");
        assertEquals(0.75f, XEEngineStandIn.getScene("s").time, 1e-6);
        assertEquals(1, XEEngineStandIn.getScene("s").frame);
    }

    @Test
    public void touchInsideAnActorFrameHitsAndGoesToTheWindow() {
        // There is no window before the engine runs.
        assertNull(engine.getWindow());
        engine.runEngine();
        // The window takes the size given to resizeWindow.
        engine.resizeWindow(540, 960);
        engine.loadSceneWithId("/sdcard/pet/chr1", "s");
        engine.updateRelationLocation(new float[]{100, 100, 200, 200}, "s");
        engine.render("s");

        XEWindow window = engine.getWindow();
        assertEquals(540, window.getWidth());
        assertEquals(960, window.getHeight());
        // What RecordController's touch listener does through XEngineEventHelper.
        for (float[] p : new float[][]{{150, 250}, {50, 250}, {150, 301}}) {
            // The frame reads as x, y, width, height, so it covers 100..300 on both axes.
            // (150,250) hits; (50,250) misses on x and (150,301) misses on y. Only a hit leads to
            // handleTouchesBegin, giving exactly one recorded begin.
            if (window.handleTouchHitTest(p[0], p[1])) {
                window.handleTouchesBegin(1, new int[]{0}, new float[]{p[0]}, new float[]{p[1]});
            }
        }
        assertEquals(1, XEEngineStandIn.getTouches(XEEngineStandIn.TOUCH_BEGIN));

        engine.endEngine();
        // Ending the engine drops the window.
        assertNull(engine.getWindow());
    }
}
