/*
 * Feeds Frames through MScanManager.processVideoFrameBuffer and checks several results. These are
 * the MNImage passed to onScanner, the returned VideoInfo, and feature extraction and comparison
 * through the RegisterScanner singleton. The tests also cover the static lruFaces cache and
 * recovery after the scanner is released or pointed at unreadable models. The listener appends
 * every result to scanned, null included, and scan() reads the newest entry back. lruFaces is
 * static and outlives a single test, so tests that depend on it set it to null first.
 */
package com.dorviria.scan.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dorviria.scan.app.MAppContext;
import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.config.MRegisterScanConfig;
import com.dorviria.scan.listener.OnScanListener;
import com.welnotec.videoprocessor.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MScanManagerTest {

    private final List<MNImage> scanned = new ArrayList<>();
    private MScanManager manager;
    private MRegisterScanConfig config;

    @Before
    public void setUp() {
        MAppContext.init(RuntimeEnvironment.getApplication());
        config = MRegisterScanConfig.obtain();
        config.width = Frames.SIZE;
        config.height = Frames.SIZE;
        // Bitmap decoding is kept off in the config for every test here.
        config.isNeedDecodeBitamp = false;
        manager = new MScanManager();
        manager.bindScanListener(new OnScanListener() {
            @Override
            public void onScanner(MNImage result) {
                scanned.add(result);
            }

            @Override
            public void onScanBitmap(MNImage result) {
            }
        });
    }

    /**
     * This assumes onScanner ran during the call, since the newest entry is read right after it
     * returns. A null result must come with zero faces in VideoInfo and any other result with
     * exactly one.
     */
    private MNFace scan(byte[] frame) {
        VideoInfo info = manager.processVideoFrameBuffer(config, frame);
        assertNotNull(info);
        MNImage image = scanned.get(scanned.size() - 1);
        if (image == null) {
            assertEquals(0, info.facesinfo_.length);
            return null;
        }
        assertEquals(1, info.facesinfo_.length);
        return image.faces.get(0);
    }

    @Test
    public void frameWithAFaceGivesTrackAndFeaturesAndOneWithoutGivesNoFace() {
        MNFace first = scan(Frames.centred(1));
        MNFace second = scan(Frames.frame(1, 30, 40));

        assertNotNull(first.features);
        // Moving the patch from corner (40,40) to (30,40) keeps the trackId and the 8-character
        // uniqueTrackId. Each scan still gets its own featureId.
        assertEquals(first.trackId, second.trackId);
        assertEquals(8, first.uniqueTrackId.length());
        assertEquals(first.uniqueTrackId, second.uniqueTrackId);
        assertTrue(first.featureId != second.featureId);

        // Picture 0 gives an empty frame. onScanner is still called, with null, which is why
        // scanned reaches three entries.
        assertNull(scan(Frames.frame(0, 0, 0)));
        assertEquals(3, scanned.size());
    }

    @Test
    public void aFrameTheDetectorRejectsDoesNotStopScanning() {
        // Ten bytes is far short of the 21600 a 120 by 120 NV21 frame needs. The call returns
        // null, and the next frame must still be processed.
        assertNull(manager.processVideoFrameBuffer(config, new byte[10]));

        assertNotNull(scan(Frames.centred(1)));
    }

    @Test
    public void featuresOfOnePictureMatchAndOfAnotherDoNot() {
        RegisterScanner scanner = RegisterScanner.getInstance();
        float[] a1 = scanner.extractFeatures(scan(Frames.centred(1)).features);
        float[] a2 = scanner.extractFeatures(scan(Frames.frame(1, 20, 50)).features);
        float[] b = scanner.extractFeatures(scan(Frames.centred(2)).features);

        // 0.45 is the threshold used here. Picture A at two positions scores above it, while A
        // against the checker board scores at or below it.
        assertTrue(scanner.compareFeatures(a1, a2) > 0.45f);
        assertTrue(scanner.compareFeatures(a1, b) <= 0.45f);
    }

    @Test
    public void personIdGivenToAScanIsKnownOnTheTracksNextFrame() throws InterruptedException {
        // Clears the shared static cache so this test starts with no known faces.
        MScanManager.lruFaces = null;
        MNFace first = scan(Frames.centred(1));
        MNFace second = scan(Frames.centred(1));

        assertNotNull(manager.updatePersonIdByFeatureId(first.featureId, Arrays.asList("person1")));
        // Every other scan of that track has left the scans waiting for an id.
        assertNull(manager.updatePersonIdByFeatureId(second.featureId, Arrays.asList("person1")));
        // No cache file exists yet: the update still reaches the face cache.
        for (int i = 0; i < 1500 && (MScanManager.lruFaces == null || MScanManager.lruFaces.get(first.featureId) == null); i++) {
            // Polls up to 1500 times, 10 ms apart (about 15 s), running main-looper tasks each
            // round. It stops once lruFaces holds the face under first.featureId, because that
            // update lands asynchronously.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // A new frame of the same picture and track now comes back carrying person1.
        assertEquals(Arrays.asList("person1"), scan(Frames.frame(1, 30, 30)).personId);
    }

    @Test
    public void unreadableModelsAndRefusedBitmapsDoNotStopScanning() {
        byte[] features = scan(Frames.centred(1)).features;
        Bitmap bitmap = Bitmap.createBitmap(Frames.SIZE, Frames.SIZE, Bitmap.Config.ARGB_8888);
        // After release, both model paths point at missing files. The bitmap call must not throw,
        // and both frame processing and feature extraction return null instead of failing.
        RegisterScanner.getInstance().release();
        RegisterScanner.setFdModelPath("/nonexistent/fd-model");
        RegisterScanner.setFeatureComparePath("/nonexistent/feature-model");
        manager.processScanBitmap(config, bitmap);
        assertNull(manager.processVideoFrameBuffer(config, Frames.centred(1)));
        assertNull(RegisterScanner.getInstance().extractFeatures(features));
        // Null paths are set back before scanning resumes. Then a width one larger than the
        // 120-pixel bitmap is tried, and processScanBitmap must also tolerate that mismatch.
        RegisterScanner.setFdModelPath(null);
        RegisterScanner.setFeatureComparePath(null);
        config.width = Frames.SIZE + 1;
        manager.processScanBitmap(config, bitmap);
        config.width = Frames.SIZE;

        // With the paths and width restored, scanning and extraction both work again on the same
        // features as before.
        assertNotNull(scan(Frames.centred(1)));
        assertNotNull(RegisterScanner.getInstance().extractFeatures(features));
    }

    @Test
    public void releaseWaitsForAFrameInProgress() throws InterruptedException {
        RegisterScanner scanner = RegisterScanner.getInstance();
        Thread release = new Thread(scanner::release);
        // While the test holds the scanner's monitor, release cannot finish. It is still alive
        // after 300 ms, so release synchronizes on the scanner instance.
        synchronized (scanner) {
            release.start();
            release.join(300);
            assertTrue(release.isAlive());
        }
        // Once the monitor is let go, release completes.
        release.join();
    }

    @Test
    public void aKnownPersonTrackedForManyFramesKeepsOneCacheSlot() {
        MScanManager.lruFaces = null;
        // Two blank faces are seeded, then the scanned face is put in under its featureId. Five
        // more scans of that track must not add slots: the map stays at three entries, one of them
        // under key -1.
        manager.readLruFace(Arrays.asList(new MNFace(), new MNFace()));
        MNFace known = scan(Frames.centred(1));
        MScanManager.lruFaces.put(known.featureId, known);
        for (int i = 0; i < 5; i++) {
            scan(Frames.centred(1));
        }

        assertEquals(3, MScanManager.lruFaces.size());
        assertNotNull(MScanManager.lruFaces.get(-1));
    }
}
