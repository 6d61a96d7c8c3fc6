package com.welnotec.facefeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnotec.MMFrame;
import com.welnotec.facescanner.FaceScanner;
import com.welnotec.facescanner.ScannerInfo;
import com.welnotec.videoprocessor.VideoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceFeaturesTest {
    static final int W = 200, H = 160;

    interface Picture {
        int luma(float u, float v);
    }

    /** Two eyes and a mouth on a face. */
    static final Picture SMILE = (u, v) -> {
        if (v > 0.25f && v < 0.4f && ((u > 0.2f && u < 0.35f) || (u > 0.65f && u < 0.8f))) return 20;
        if (v > 0.7f && v < 0.8f && u > 0.3f && u < 0.7f) return 40;
        return 110;
    };
    /** Dark left half, light band across the right. */
    static final Picture STRIPES = (u, v) -> u < 0.5f ? 30 : (v > 0.4f && v < 0.6f ? 150 : 80);

    /** An RGBA frame with the picture drawn at (x, y), side pixels wide, on white. */
    static MMFrame frame(Picture p, int x, int y, int side) {
        byte[] data = new byte[W * H * 4];
        Arrays.fill(data, (byte) 255);
        for (int j = 0; j < side; j++) {
            for (int i = 0; i < side; i++) {
                byte l = (byte) p.luma((i + 0.5f) / side, (j + 0.5f) / side);
                int o = ((y + j) * W + x + i) * 4;
                data[o] = l;
                data[o + 1] = l;
                data[o + 2] = l;
            }
        }
        MMFrame f = new MMFrame();
        f.width_ = W;
        f.height_ = H;
        f.format_ = 4;
        f.step_ = W * 4;
        f.data_ptr_ = data;
        f.data_len_ = data.length;
        return f;
    }

    static byte[] faceData(FaceScanner scanner, MMFrame frame) {
        VideoParams vp = new VideoParams();
        vp.save_features_ = true;
        ScannerInfo info = new ScannerInfo();
        assertTrue(scanner.ProcessFrame(frame, vp, info));
        return info.scanner_infos_.values().iterator().next().features_;
    }

    @Test
    public void framesOfOnePictureMatchAndOfTwoPicturesDoNot() {
        FaceScanner scanner = new FaceScanner();
        scanner.LoadModel(new byte[]{1});
        FaceFeatures features = new FaceFeatures();
        assertTrue(features.LoadModel(new byte[]{1}));

        float[] a1 = features.ExtractFeatures(faceData(scanner, frame(SMILE, 20, 20, 64)));
        float[] a2 = features.ExtractFeatures(faceData(scanner, frame(SMILE, 90, 40, 96)));
        float[] b = features.ExtractFeatures(faceData(scanner, frame(STRIPES, 50, 30, 80)));

        float same = features.CompareFeatures(a1, a2);
        float other = features.CompareFeatures(a1, b);
        assertTrue("same picture: " + same, same > 0.9f);
        assertTrue("two pictures: " + other, other < 0.45f);
    }

    @Test
    public void withoutModelNothingIsExtractedOrCompared() {
        FaceFeatures features = new FaceFeatures();
        features.LoadModel(null);
        assertNull(features.ExtractFeatures(new byte[]{1, 2, 3}));
        assertEquals(0f, features.CompareFeatures(new float[]{1}, new float[]{1}), 0f);
    }
}
