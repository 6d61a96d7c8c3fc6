/*
 * Checks that GLTextureController adds a GLTextureView to its container and starts the 3D engine
 * on the view's render thread once the surface exists. A location sent before the scene loaded is
 * applied at start, and later locations reach the running scene. Removing the view stops the
 * engine.
 */
package com.dorviria.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;

import com.dorviria.widget.GLTextureView;
import com.dorviria.widget.GLTextureViewContainer;
import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.standin.XEEngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLTextureControllerTest {

    @Before
    public void setUp() {
        // The engine is a process-wide singleton, so its recorded state is cleared first.
        XEEngineStandIn.reset();
        // As the manifest says: a TextureView of an app targeting 23 ignores its background.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 23;
    }

    @Test
    public void engineRunsOnTheViewsRenderThreadAndGetsTheLocationsSentBeforeTheScene() throws Exception {
        GLTextureViewContainer container = new GLTextureViewContainer(RuntimeEnvironment.getApplication());
        // The actor is later looked up as cat, the scene path's last folder.
        GLTextureController controller = new GLTextureController(container) {
            @Override
            public String getInternalPath() {
                return "/sdcard/E30/internal/internal";
            }

            @Override
            public String getLibraryPath() {
                return "/sdcard/E30/library";
            }

            @Override
            public String getScenePath() {
                return "/sdcard/E30/pet/cat";
            }
        };
        float[] frame = {10f, 20f, 30f, 40f};
        // Sent before add, so it has to wait in the controller until the scene exists.
        controller.uploadRelationLocationWithTrackId(2, frame);
        controller.add();
        assertTrue(controller.isAddedTextureView());

        GLTextureView view = (GLTextureView) container.getChildAt(0);
        // Robolectric does no layout or surface setup on its own, so size, layout and surface
        // availability are driven by hand.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 30);
        view.onSurfaceTextureAvailable(new SurfaceTexture(3), 40, 30);

        assertTrue(XE3DEngine.getInstance().isRunning());
        assertArrayEquals(frame, XE3DEngine.getInstance().getActorLocationFrame("cat"), 0f);
        // The waiting locations were handed over and the queue emptied.
        assertTrue(controller.frames.isEmpty());
        // Later locations go straight to the loaded scene, applied on a next frame: the view keeps
        // drawing.
        controller.uploadRelationLocation(new float[]{1f, 2f, 3f, 4f});
        // Polls up to 500 × 10 ms = 5 s, since the new location is applied on the render thread.
        for (int i = 0; i < 500 && XE3DEngine.getInstance().getActorLocationFrame("cat")[0] != 1f; i++) {
            Thread.sleep(10);
        }
        assertEquals(1f, XE3DEngine.getInstance().getActorLocationFrame("cat")[0], 0f);

        // Surface first, then the controller, which stops the engine and detaches the view.
        view.onSurfaceTextureDestroyed(null);
        controller.remove();
        assertFalse(XE3DEngine.getInstance().isRunning());
        assertFalse(controller.isAddedTextureView());
    }
}
