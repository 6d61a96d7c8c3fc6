/*
 * Checks ScreenEndpoint's snapshots. It gives no bitmap before any frame has given it a size, then
 * one the size of the source, with width and height swapped for a 90-degree turn.
 */
package project.android.imageprocessing.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;


@RunWith(RobolectricTestRunner.class)
public class ScreenEndpointTest {

    @Test
    public void snapshotIsTheScreenTurnedByTheRotationAskedAndNothingBeforeASize() {
        ScreenEndpoint screen = new ScreenEndpoint();
        // No frame has been drawn yet, so there is no size to read at.
        assertNull(screen.readBitmap(90));

        project.android.imageprocessing.d.NV21PreviewInput input = new project.android.imageprocessing.d.NV21PreviewInput();
        input.addTarget(screen);
        RenderPipeline pipeline = new RenderPipeline();
        pipeline.setDefaultRenderSize(8, 4);
        pipeline.addRootRenderer(input);
        pipeline.startRendering();
        input.setFrame(ByteBuffer.allocateDirect(32), ByteBuffer.allocateDirect(16));
        pipeline.onDrawFrame();

        Bitmap upright = screen.readBitmap(0);
        assertEquals(8, upright.getWidth());
        assertEquals(4, upright.getHeight());
        Bitmap turned = screen.readBitmap(90);
        assertEquals(4, turned.getWidth());
        assertEquals(8, turned.getHeight());

        // A set render size wins over the source's.
        screen.setRenderSize(6, 10);
        pipeline.onDrawFrame();
        // The height is 10, from setRenderSize(6, 10), not 4 from the 8x4 source.
        assertEquals(10, screen.readBitmap(0).getHeight());
    }
}
