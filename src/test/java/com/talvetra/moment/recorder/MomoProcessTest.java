/*
 * Runs MomoProcess end to end on the host. madeVideo and audioFile build input files that
 * ShadowMediaExtractor serves, edit writes the JSON edit that prepare reads, and installCodecs
 * sets up the codecs. The tests cover a prepare that fails, export to a file with progress and
 * finish callbacks, and preparing again after a failure and after finishing. They also cover
 * preview playback, where a Clock filter compares each drawn video time with the sound a fake
 * speaker has taken, and MediaSourceManager's pause, reset and seek on its own.
 */
package com.talvetra.moment.recorder;

import static com.talvetra.moment.mediautils.MediaTestSupport.*;
import static org.junit.Assert.*;

import android.media.MediaFormat;

import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.MediaSource;
import com.talvetra.moment.mediautils.MediaSourceConfig;
import com.talvetra.moment.mediautils.MediaSourceManager;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MomoProcessTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** 2 s of 64x64 video at 10 fps (one 4096-byte frame a sample) with a constant sound of 1000. */
    private String madeVideo() throws Exception {
        File f = dir.newFile("in.mp4");
        DataSource source = DataSource.toDataSource(f.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // 20 samples of 4096 bytes each make 2 s at 10 fps, and 4096 is the 64*64 luma size.
        ShadowMediaExtractor.addTrack(source, video, new byte[20 * 4096]);
        // RATE is the sample rate of the mono audio track, so 2 * RATE samples fill the 2 s
        // declared below.
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(source, audio, constant(1000, 2 * RATE));
        return f.getPath();
    }

    /**
     * The edit cuts the video from 0 to 1500 ms and plays 0 to 500 ms at speed 2. It mixes the
     * video's own sound at ratio 1 and the music at ratio 0.5. The paths are pasted into the JSON
     * as they are, so they must hold no quote or backslash.
     */
    private String edit(String video, String music) throws Exception {
        File f = File.createTempFile("edit", ".json", dir.getRoot());
        try (FileWriter w = new FileWriter(f)) {
            w.write("{\"videoEffects\":{\"videoCuts\":[{\"media\":\"" + video + "\",\"start\":0,\"end\":1500}],"
                    + "\"timeRangeScales\":[{\"start\":0,\"end\":500,\"speed\":2}]},"
                    + "\"audioEffects\":{\"audioSource\":{\"ratio\":1},"
                    + "\"audioBackgrounds\":[{\"bgPath\":\"" + music + "\",\"start\":0,\"end\":0,\"ratio\":0.5}]}}");
        }
        return f.getPath();
    }

    @Test
    public void unreadableEditFailsToPrepare() throws Exception {
        // prepare must return false rather than throw for both a path that names no file and an
        // empty file; the context passed is null.
        assertFalse(new MomoProcess().prepare(null, new File(dir.getRoot(), "missing.json").getPath(), "out.mp4", false));
        File bad = dir.newFile("bad.json");
        assertFalse(new MomoProcess().prepare(null, bad.getPath(), "out.mp4", false));
    }

    @Test
    public void exportsAnEditToMp4ReportingProgress() throws Exception {
        installCodecs();
        String music = audioFile(dir.getRoot(), "music.m4a", constant(2000, 3 * RATE));
        File out = new File(dir.getRoot(), "out.mp4");
        MomoProcess process = new MomoProcess();
        // progress[0] keeps the largest value below 1 and progress[1] the last value reported. The
        // checks need progress past 0.8 and a final report of exactly 1.
        float[] progress = {0, 0};
        CountDownLatch finished = new CountDownLatch(1);
        process.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float p) {
                if (p < 1f) progress[0] = Math.max(progress[0], p);
                progress[1] = p;
            }

            public void onProcessFinished() {
                finished.countDown();
            }
        });
        assertTrue(process.prepare(null, edit(madeVideo(), music), out.getPath(), false));
        // 1500000 µs is the 1500 ms cut; the speed range is not added into the total this expects.
        assertEquals(1500000L, process.getTotalDuration());
        assertTrue(process.start());
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        assertTrue(progress[0] > 0.8f);
        assertEquals(1f, progress[1], 0f);
        // The AAC "encoder" hands its PCM on: 1.5 s cut, the first 0.5 s (11 chunks of 2048
        // samples) played at half speed, so 66150 + 22528 samples, each the sound plus half the music.
        byte[] bytes = new byte[(int) out.length()];
        try (FileInputStream in = new FileInputStream(out)) {
            in.read(bytes);
        }
        // Two bytes per 16-bit mono sample: 2 * 88678 = 177356 bytes.
        assertEquals(2 * (66150 + 22528), bytes.length);
        short[] s = samples(ByteBuffer.wrap(bytes), bytes.length);
        // The last sample mixes the sound of 1000 with half the music of 2000: 1000 + 0.5 * 2000 =
        // 2000.
        assertEquals(2000, s[s.length - 1]);
    }

    @Test
    public void exportsAgainAfterAFailedPrepareAndAfterFinishing() throws Exception {
        installCodecs();
        String video = madeVideo();
        String music = audioFile(dir.getRoot(), "music.m4a", constant(2000, 3 * RATE));
        File out = new File(dir.getRoot(), "out.mp4");
        MomoProcess process = new MomoProcess();
        CountDownLatch finished = new CountDownLatch(1);
        process.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float p) { }

            public void onProcessFinished() {
                finished.countDown();
            }
        });
        // The background path names no file, so this prepare must fail.
        assertFalse(process.prepare(null, edit(video, new File(dir.getRoot(), "none.m4a").getPath()), out.getPath(), false));
        // The failed prepare left nothing behind: this one builds the whole export.
        assertTrue(process.prepare(null, edit(video, music), out.getPath(), false));
        assertTrue(process.start());
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        assertTrue(out.length() > 0);
        // Finishing released the process; preparing again counts the cut once.
        assertTrue(process.prepare(null, edit(video, music), out.getPath(), false));
        // A total of 1500000 and not 3000000 shows that the earlier prepare left no cut in the
        // total.
        assertEquals(1500000L, process.getTotalDuration());
        // No start follows this prepare, so release is called directly.
        process.release();
    }

    /** A filter noting, at each drawn frame, the video time it was given and the sound heard. */
    static class Clock extends BasicFilter implements TimeStampSettable {
        /**
         * Shared with the speaker listener, which sets it to the milliseconds of sound written so
         * far.
         */
        final AtomicLong heardMs;
        /**
         * Each entry is {video ms, heard ms} for one draw. The list is written by whatever thread
         * calls newTextureReady and read by the test thread after playback ends.
         */
        final List<long[]> draws = new CopyOnWriteArrayList<>();
        /**
         * volatile so newTextureReady sees the value setTimeStamp stored, whichever thread each
         * runs on.
         */
        volatile long videoMs;

        Clock(AtomicLong heardMs) {
            this.heardMs = heardMs;
        }

        /**
         * Stored as given; the bounds the test checks treat it as milliseconds.
         */
        public void setTimeStamp(long timeStamp) {
            videoMs = timeStamp;
        }

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            // The pair is recorded before the texture is passed on, so it describes the frame
            // about to be drawn.
            draws.add(new long[]{videoMs, heardMs.get()});
            super.newTextureReady(texture, source, newData);
        }
    }

    @Test
    public void previewPlaysSoundWithVideoKeptToIt() throws Exception {
        installCodecs();
        // The device's speaker takes sound at its playing rate.
        AtomicLong heardMs = new AtomicLong();
        AtomicLong heardBytes = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            // Bytes / 2 gives 16-bit mono samples, and samples * 1000 / RATE gives ms. For
            // example, 2 * RATE bytes sleep 1000 ms, so writes take as long as real playback.
            long ms = data.length / 2 * 1000L / RATE;
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Computed from the running byte total rather than summed per buffer, so integer
            // rounding does not pile up.
            heardMs.set(heardBytes.addAndGet(data.length) / 2 * 1000L / RATE);
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            String music = audioFile(dir.getRoot(), "music.m4a", constant(2000, 3 * RATE));
            MomoProcess process = new MomoProcess();
            // Prepared with no output path and the last argument true; the test then treats it as
            // preview playback.
            assertTrue(process.prepare(null, edit(madeVideo(), music), null, true));
            Clock clock = new Clock(heardMs);
            process.addFilters(clock);
            // The holder returns this one surface for the screen; its other methods keep
            // FakeSurfaceHolder's behaviour.
            Surface screen = new Surface(new SurfaceTexture(0));
            process.addScreenSurface(new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return screen;
                }
            });
            CountDownLatch ended = new CountDownLatch(1);
            // The latch opens when the playing-status listener fires at the end of playback.
            process.setPlayingStatusListener(ended::countDown);
            assertTrue(process.start());
            assertTrue(ended.await(60, TimeUnit.SECONDS));
            process.release();
            screen.release();
            // The edit's 2 s of sound went to the speaker.
            assertEquals(2 * (66150 + 22528), heardBytes.get());
            // Ten draws at 10 fps and a last video time of at least 1800 ms show that playback
            // reached the end of the edit.
            assertTrue(clock.draws.size() >= 10);
            assertTrue(clock.draws.get(clock.draws.size() - 1)[0] >= 1800);
            for (long[] draw : clock.draws) {
                // At each draw, video may lead the sound by at most 250 ms and lag it by at most
                // 800 ms. The message shows both values when the check fails.
                assertTrue(draw[0] + " ms drawn at " + draw[1] + " ms of sound", draw[0] - draw[1] <= 250 && draw[1] - draw[0] <= 800);
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** A source noting each start as "name@pts". */
    static class Source extends MediaSource {
        final String name;
        final List<String> starts;

        Source(String name, List<String> starts) {
            this.name = name;
            this.starts = starts;
        }

        public boolean prepare(String path, int type) { return true; }
        /**
         * A plain start is noted through startWidthTime(0), so it shows as name@0.
         */
        public boolean start() { return startWidthTime(0); }
        /**
         * List.add returns true, so every start reports success.
         */
        public boolean startWidthTime(long pts) { return starts.add(name + "@" + pts); }
        public void pause() {}
        public void resume() {}
        public void seek(long pts) {}
        public void resume(boolean isReverse) {}
    }

    @Test
    public void sourceManagerPauseAndResetBeforeStartReturn() throws Exception {
        MediaSourceManager manager = new MediaSourceManager();
        // pause and resetAll run before any start, on a thread of their own. They must return
        // within the 5 s join; daemon keeps a hung call from holding the JVM open.
        Thread caller = new Thread(() -> {
            manager.pause();
            manager.resetAll();
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
    }

    @Test(timeout = 10000)
    public void sourceManagerSeeksWhereAsked() throws Exception {
        List<String> starts = new CopyOnWriteArrayList<>();
        MediaSourceConfig config = new MediaSourceConfig();
        config.addSource("a", new Source("a", starts));
        config.addSource("b", new Source("b", starts));
        // Source a plays 0 to 1 s and b plays 0 to 2 s, in µs. The seeks below treat them as
        // running one after the other.
        config.addActions("a", 0, 1000000);
        config.addActions("b", 0, 2000000);
        MediaSourceManager manager = new MediaSourceManager();
        manager.addSourceGroup(config);
        BlockingQueue<String> seeked = new LinkedBlockingQueue<>();
        CountDownLatch asked = new CountDownLatch(1);
        // Records the latest start, then blocks on asked, so the second seek arrives while the
        // first is still inside this listener.
        manager.setStatusListener(() -> {
            seeked.add(starts.get(starts.size() - 1));
            try {
                asked.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(manager.start());
        // The end of both ranges is the end of the last one.
        manager.seek(3000000);
        // 3 s is a's 1 s plus all 2 s of b, so b starts at its end.
        assertEquals("b@2000000", seeked.poll(5, TimeUnit.SECONDS));
        // Asked while the first seek is still being handled.
        manager.seek(1500000);
        asked.countDown();
        // 1.5 s minus a's 1 s leaves b starting at 0.5 s. Only after asked opens can the second
        // seek be handled.
        assertEquals("b@500000", seeked.poll(5, TimeUnit.SECONDS));
        manager.release();
    }
}
