/*
 * Each time the base filter draws a frame into its frame buffer, reads that buffer back with
 * glReadPixels into a reused direct buffer. The pixels go to the listener with a microsecond
 * timestamp taken from System.nanoTime.
 */
package project.android.imageprocessing.f;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Endpoint that reads each frame it draws back as RGBA bytes and hands them to its listener.
 */
public class RawDataEndpoint extends BasicFilter {

    public RawDataListener listener;

    private ByteBuffer pixels;

    public RawDataEndpoint() {
        super();
    }

    @Override
    protected void drawFrame() {
        super.drawFrame();
        // Readback is skipped when there is no listener or no frame buffer yet.
        if (glFrameBuffer == null || listener == null) {
            return;
        }
        int size = getWidth() * getHeight() * 4;
        // The buffer is reallocated only when the size changes. The same buffer is handed over
        // every frame, so a listener must copy any data it keeps.
        if (pixels == null || pixels.capacity() != size) {
            pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        pixels.position(0);
        glFrameBuffer.activate();
        GLES20.glReadPixels(0, 0, getWidth(), getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        glFrameBuffer.deactivate();
        pixels.position(0);
        listener.outputData(pixels, System.nanoTime() / 1000L);
    }
}
