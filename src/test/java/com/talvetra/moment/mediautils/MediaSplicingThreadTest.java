/*
 * Splices two made MP4s with MediaSplicingThread and checks the result through TimedMuxer, a muxer
 * shadow that records the latest time written per track. Each file holds a 10 fps video track and
 * a 44.1 kHz AAC track. The joined file must hold both files' sample bytes, and the second file's
 * samples must be shifted by the first file's one-second video length.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.talvetra.moment.config.MRecorderActions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaSplicingThreadTest.TimedMuxer.class)
public class MediaSplicingThreadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Robolectric's muxer, also noting the last time written per track. */
    @Implements(MediaMuxer.class)
    public static class TimedMuxer extends ShadowMediaMuxer {
        /**
         * Static, so it keeps values between tests in this class. merge keeps the largest time
         * seen for each track index.
         */
        static final Map<Integer, Long> lastPts = new ConcurrentHashMap<>();

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buf, int offset, int size, long pts, int flags) {
            // Records the time before delegating, so Robolectric's muxer still handles the sample
            // as usual.
            lastPts.merge(track, pts, Math::max);
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buf, offset, size, pts, flags);
        }
    }

    /** One second of video (10 frames at 10 fps) and 43 AAC frames of sound. */
    private String madeMp4(String name) throws Exception {
        // The file is empty on disk; its tracks exist only in the extractor registration keyed by
        // its path.
        File f = dir.newFile(name);
        DataSource source = DataSource.toDataSource(f.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        // 1000 bytes at up to 100 per sample makes the 10 video frames; 43 * 200 bytes at up to
        // 200 per sample makes the 43 AAC frames.
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        ShadowMediaExtractor.addTrack(source, video, new byte[1000]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 200);
        ShadowMediaExtractor.addTrack(source, audio, new byte[43 * 200]);
        return f.getPath();
    }

    @Test
    public void joinsTwoFilesIntoOneOfTheirSummedDuration() throws Exception {
        File out = new File(dir.getRoot(), "joined.mp4");
        MediaSplicingThread splicing = new MediaSplicingThread();
        // A null list is refused with false.
        assertFalse(splicing.setSplicingMediaList(null, out.getPath()));
        assertTrue(splicing.setSplicingMediaList(Arrays.asList(madeMp4("a.mp4"), madeMp4("b.mp4")), out.getPath()));
        CountDownLatch finished = new CountDownLatch(1);
        float[] progress = new float[1];
        splicing.setProcessListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float p) {
                progress[0] = p;
            }

            public void onProcessFinished() {
                finished.countDown();
            }
        });
        splicing.startMediaSplicing();
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // Progress must end at exactly 1.
        assertEquals(1f, progress[0], 0f);
        // 2 * (1000 + 8600) = 19200 bytes: every sample byte of both files, written once.
        assertEquals(2 * (1000 + 43 * 200), out.length());
        // The second file's last frame (0.9 s into it) lands 1 s on: the joined video lasts 2 s.
        assertEquals(1900000L, (long) TimedMuxer.lastPts.get(0));
        // The last AAC frame, index 42, of 1024 samples, sits at 42 * 1024 * 1000000 / 44100 =
        // 975238 us by integer division. Shifted by 1 s, that gives 1975238.
        assertEquals(1000000L + 42 * 1024 * 1000000L / 44100, (long) TimedMuxer.lastPts.get(1));
    }
}
