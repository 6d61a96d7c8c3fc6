/*
 * The shown endpoint reuses one buffer across calls and takes timeUs from System.nanoTime.
 */
package project.android.imageprocessing.f;

import java.nio.ByteBuffer;

/**
 * Receives the RGBA pixels a raw-data endpoint read back.
 */
public interface RawDataListener {
    void outputData(ByteBuffer buffer, long timeUs);
}
