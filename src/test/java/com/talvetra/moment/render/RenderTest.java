/*
 * Exercises two render classes directly: the frame buffer the raw-data output endpoint keeps after
 * a frame of a new size, and MomoRender.prepare when it is given no input.
 */
package com.talvetra.moment.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.core.glcore.config.MRCoreParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    @Test
    public void rawDataOutputCopiesEachFrameWholeWhenTheSizeChanges() {
        TextureInputAndRawDataoutputRender render = new TextureInputAndRawDataoutputRender(new MRCoreParameters());
        render.initInternalFilter();
        // The first frame is 64 by 64 RGBA, 16384 bytes; the 4096-byte frame after it must leave a
        // buffer of exactly that capacity, holding the 7 written at index 0.
        render.fileEndpoint.listener.outputData(ByteBuffer.allocate(64 * 64 * 4), 0);
        ByteBuffer smaller = ByteBuffer.allocate(32 * 32 * 4);
        smaller.put(0, (byte) 7);
        render.fileEndpoint.listener.outputData(smaller, 1);
        assertEquals(32 * 32 * 4, render.getFrameBuffer().capacity());
        assertEquals(7, render.getFrameBuffer().get(0));
    }

    @Test
    public void momoRenderWithoutAnInputForYuv420pFailsToPrepare() {
        assertFalse(new MomoRender(new MRCoreParameters()).prepare(null, null, MomoRender.INPUT_SOURCE_TYPE_YUV420P));
    }
}
