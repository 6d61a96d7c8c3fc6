/*
 * Builds NV21 frames by hand and checks that FaceScanner refuses to process them when no model is
 * loaded and again after Release. A loaded scanner is used only as the state before the release.
 */
package com.welnotec.facescanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;

import com.welnotec.MMFrame;
import com.welnotec.videoprocessor.VideoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceScannerTest {
    static final int W = 160, H = 120;

    /** An NV21 frame: grey background, a dark square "face" at (x, y) of the given side. */
    static MMFrame frame(int x, int y, int side) {
        // NV21 stores a full-size luma plane followed by chroma at a quarter of the pixels per
        // channel, so 160 by 120 needs 19200 + 9600 = 28800 bytes.
        byte[] data = new byte[W * H * 3 / 2];
        // Chroma gets 128, the neutral value, so the frame has no colour; then only the first W*H
        // bytes, the luma plane, are raised to 200.
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, W * H, (byte) 200);
        // Nothing checks bounds: x + side must not exceed W and y + side must not exceed H, or the
        // square spills into the next rows or into the chroma plane.
        for (int j = y; j < y + side; j++) {
            for (int i = x; i < x + side; i++) {
                data[j * W + i] = (byte) 60;
            }
        }
        MMFrame f = new MMFrame();
        f.width_ = W;
        f.height_ = H;
        f.format_ = ImageFormat.NV21;
        // Rows are packed with no padding, so the stride equals the width.
        f.step_ = W;
        f.data_ptr_ = data;
        f.data_len_ = data.length;
        return f;
    }

    static FaceScanner loaded() {
        FaceScanner scanner = new FaceScanner();
        // Three arbitrary bytes are accepted as a model, while the first test shows that an empty
        // array is refused.
        assertTrue(scanner.LoadModel(new byte[]{1, 2, 3}));
        return scanner;
    }

    @Test
    public void refusesFramesWithoutModelOrAfterRelease() {
        FaceScanner scanner = new FaceScanner();
        assertFalse(scanner.LoadModel(new byte[0]));
        assertFalse(scanner.ProcessFrame(frame(60, 40, 40), new VideoParams(), new ScannerInfo()));

        FaceScanner released = loaded();
        released.Release();
        assertFalse(released.ProcessFrame(frame(60, 40, 40), new VideoParams(), new ScannerInfo()));
    }
}
