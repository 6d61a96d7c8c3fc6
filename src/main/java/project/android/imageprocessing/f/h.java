package project.android.imageprocessing.f;

import java.nio.ByteBuffer;

/**
 * Receives the RGBA pixels a raw-data endpoint read back.
 */
public interface h {
    void outputData(ByteBuffer buffer, long timeUs);
}
