/*
 * Checks the render-thread lifecycle of GLTextureView by calling its TextureView surface callbacks
 * directly. A new surface starts a thread that runs onSurfaceCreated, onSurfaceChanged and one
 * draw. A size change runs onSurfaceChanged again and draws. Destroying the surface calls
 * onStopRender and ends the thread. The assertions right after each callback, with no waiting,
 * show that the view returns only once the render thread has done that work.
 */
package com.dorviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;

import com.dorviria.listener.ISurfaceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLTextureViewTest {

    /**
     * Both lists are synchronized because the render thread writes to them while the test thread
     * reads.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

    private final GLTextureView.IGLRender render = new GLTextureView.IGLRender() {
        @Override
        public void onSurfaceCreated() {
            threads.add(Thread.currentThread());
            calls.add("created");
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            calls.add("changed " + width + "x" + height);
        }

        @Override
        public void onDrawFrame() {
            calls.add("draw");
        }

        @Override
        public void onStopRender() {
            calls.add("stop");
        }
    };

    @Test
    public void rendersOnItsOwnThreadWhileTheSurfaceLastsAndStopsCleanly() throws Exception {
        GLTextureView view = new GLTextureView(RuntimeEnvironment.getApplication());
        // Measure and layout give the view exactly 64 by 48, the same size later passed with the
        // surface.
        view.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 64, 48);
        final List<String> surfaceEvents = new ArrayList<>();
        view.setSurfaceListener(new ISurfaceListener() {
            @Override
            public void onSurfaceTextureAvailable() {
                surfaceEvents.add("available");
            }

            @Override
            public void onSurfaceTextureDestroyed() {
                surfaceEvents.add("destroyed");
            }
        });
        view.setGLRender(render);

        // The first three calls must be created, changed 64x48 and draw, in that order.
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        assertEquals("created", calls.get(0));
        assertEquals("changed 64x48", calls.get(1));
        assertEquals("draw", calls.get(2));
        Thread renderThread = threads.get(0);
        // onSurfaceCreated ran on a thread other than the test's.
        assertNotSame(Thread.currentThread(), renderThread);

        // The new 32x24 size must reach onSurfaceChanged, and a draw must follow it.
        view.onSurfaceTextureSizeChanged(null, 32, 24);
        assertTrue(calls.contains("changed 32x24"));
        assertEquals("draw", calls.get(calls.size() - 1));

        // Returning true tells TextureView to release the SurfaceTexture itself. onStopRender is
        // the last call.
        assertTrue(view.onSurfaceTextureDestroyed(null));
        assertEquals("stop", calls.get(calls.size() - 1));
        // Waits up to 5 s, then requires the render thread to have ended.
        renderThread.join(5000);
        assertFalse(renderThread.isAlive());

        // A new surface gets a new render thread.
        calls.clear();
        view.onSurfaceTextureAvailable(new SurfaceTexture(2), 64, 48);
        assertEquals("created", calls.get(0));
        // A second surface starts a different thread from the first.
        assertNotSame(renderThread, threads.get(1));
        assertTrue(view.onSurfaceTextureDestroyed(null));
        // The surface listener receives each available and destroyed pair in order.
        assertEquals(List.of("available", "destroyed", "available", "destroyed"), surfaceEvents);
    }

    @Test
    public void aViewDetachedAndGivenANewSurfaceRendersAgain() {
        // Only layout is called here, then the view is detached without the surface being
        // destroyed. A new surface must still bring created and draw.
        GLTextureView view = new GLTextureView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 64, 48);
        view.setGLRender(render);
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        view.onDetachedFromWindow();

        calls.clear();
        view.onSurfaceTextureAvailable(new SurfaceTexture(2), 64, 48);
        assertTrue(calls.toString(), calls.contains("created") && calls.contains("draw"));
        // Ends the render thread started by the second surface.
        view.onSurfaceTextureDestroyed(null);
    }
}
