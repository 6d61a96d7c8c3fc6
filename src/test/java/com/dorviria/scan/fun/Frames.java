/*
 * Builds NV21 frames for the scan tests. The first SIZE by SIZE bytes are the luma plane, filled
 * with BACKGROUND. The chroma half after it is set to 128 throughout. An optional FACE by FACE
 * patch is written into the luma at a chosen corner, and tests move the patch or swap its pattern
 * between frames.
 */
package com.dorviria.scan.fun;

import java.util.Arrays;

/** NV21 camera frames holding a "face picture" on a plain background, as the CV stand-in reads them. */
final class Frames {
    static final int SIZE = 120;
    static final int FACE = 40;
    private static final int BACKGROUND = 20;

    private Frames() {
    }

    /** Picture A: a left-to-right gradient; picture B: a checker board. */
    static int lumaA(int x, int y) {
        // The result always stays within a byte. For x from 0 to 39 this runs from 80 up to 80 +
        // 39 * 170 / 40 = 80 + 165 = 245, below 255 before the cast.
        return 80 + x * 170 / FACE;
    }

    static int lumaB(int x, int y) {
        // Gives 10-pixel squares: (0,0) falls in an even square and gets 90, while (10,0) gets
        // 240.
        return ((x / 10 + y / 10) % 2 == 0) ? 90 : 240;
    }

    /** A SIZE x SIZE frame with the picture's top left corner at (left, top); picture 0 is none. */
    static byte[] frame(int picture, int left, int top) {
        // NV21 holds 1.5 bytes per pixel, so a 120 by 120 frame is 120 * 120 * 3 / 2 = 21600
        // bytes.
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(data, 0, SIZE * SIZE, (byte) BACKGROUND);
        Arrays.fill(data, SIZE * SIZE, data.length, (byte) 128);
        // left and top must lie in 0..SIZE-FACE, which is 0..80. Otherwise rows wrap into the next
        // line or run past the luma plane.
        for (int y = 0; picture != 0 && y < FACE; y++) {
            for (int x = 0; x < FACE; x++) {
                data[(top + y) * SIZE + left + x] = (byte) (picture == 1 ? lumaA(x, y) : lumaB(x, y));
            }
        }
        return data;
    }

    static byte[] centred(int picture) {
        // (120 - 40) / 2 = 40, so a centred patch covers pixels 40 to 79 on both axes.
        return frame(picture, (SIZE - FACE) / 2, (SIZE - FACE) / 2);
    }
}
