package com.welnotec.facescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, W * H, (byte) 200);
        for (int j = y; j < y + side; j++) {
            for (int i = x; i < x + side; i++) {
                data[j * W + i] = (byte) 60;
            }
        }
        MMFrame f = new MMFrame();
        f.width_ = W;
        f.height_ = H;
        f.format_ = 17;
        f.step_ = W;
        f.data_ptr_ = data;
        f.data_len_ = data.length;
        return f;
    }

    static FaceScanner loaded() {
        FaceScanner scanner = new FaceScanner();
        assertTrue(scanner.LoadModel(new byte[]{1, 2, 3}));
        return scanner;
    }

    @Test
    public void findsTheFaceBoxAndItsAngles() {
        FaceScanner scanner = loaded();
        VideoParams vp = new VideoParams();
        vp.save_features_ = true;

        ScannerInfo centred = new ScannerInfo();
        assertTrue(scanner.ProcessFrame(frame(60, 40, 40), vp, centred));
        assertEquals(1, centred.scanner_infos_.size());
        SingleScannerInfo face = centred.scanner_infos_.values().iterator().next();
        assertArrayEquals(new float[]{60, 40, 100, 80}, face.face_rect_, 0f);
        assertEquals(0f, face.euler_angles_[0], 0.01f);
        assertEquals(0f, face.euler_angles_[1], 0.01f);
        assertEquals(1, face.features_quality_);
        assertNotNull(face.features_);
        assertEquals(1, centred.facesinfo_.length);

        ScannerInfo left = new ScannerInfo();
        scanner.ProcessFrame(frame(10, 40, 40), vp, left);
        float[] leftAngles = left.facesinfo_[0].euler_angles_;
        assertTrue("turned left: yaw " + leftAngles[1], leftAngles[1] < -10);
        assertEquals(face.tracking_id_, left.facesinfo_[0].tracking_id_);

        ScannerInfo up = new ScannerInfo();
        scanner.ProcessFrame(frame(60, 2, 30), vp, up);
        assertTrue("looking up: pitch " + up.facesinfo_[0].euler_angles_[0], up.facesinfo_[0].euler_angles_[0] > 10);
    }

    @Test
    public void frameWithoutFaceReportsNoneAndNextFaceGetsNewTrack() {
        FaceScanner scanner = loaded();
        VideoParams vp = new VideoParams();
        ScannerInfo first = new ScannerInfo();
        scanner.ProcessFrame(frame(60, 40, 40), vp, first);

        ScannerInfo empty = new ScannerInfo();
        assertTrue(scanner.ProcessFrame(frame(0, 0, 0), vp, empty));
        assertTrue(empty.scanner_infos_.isEmpty());
        assertEquals(0, empty.facesinfo_.length);

        ScannerInfo again = new ScannerInfo();
        scanner.ProcessFrame(frame(60, 40, 40), vp, again);
        SingleScannerInfo face = again.scanner_infos_.values().iterator().next();
        assertTrue(face.tracking_id_ != first.facesinfo_[0].tracking_id_);
        assertNull("features only when asked", face.features_);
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
