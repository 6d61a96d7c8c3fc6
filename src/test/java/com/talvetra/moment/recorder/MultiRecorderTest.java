/*
 * Exercises MultiRecorder against Robolectric's ShadowCamera, ShadowMediaCodec and
 * ShadowMediaExtractor. setUp registers a back and a front camera, installs encoders that copy
 * input to output and builds a frame with a bright 80x80 square in its luma. Most tests run
 * prepare, setPreviewDisplay and startPreview through startPreview(), then push frames with feed
 * or feedFor while the recorder's listeners open latches. The camera field is set only from the
 * recorder's camera listener, so feeding must follow startPreview. Other tests cover joining
 * fragments, saving fragment lists, photos, camera controls, face detection and a filter that
 * freezes the frame.
 */
package com.talvetra.moment.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;
import com.talvetra.moment.config.MRecorderActions.OnRecordFinishedListener;
import com.talvetra.moment.model.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import project.android.imageprocessing.e.PlayStatusNotifier;
import project.android.imageprocessing.e.PlayStatusChangeListener;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * The recorder's jobs through MultiRecorder on the host camera: ShadowCamera opens, and the test
 * hands it NV21 preview frames the way the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiRecorderTest {
    /**
     * The preview size asked for; the frame buffer and the expected callback length derive from
     * it.
     */
    private static final int W = 320, H = 240;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private MultiRecorder recorder;
    /**
     * volatile because the recorder's camera listener writes it while the test thread reads it to
     * feed frames.
     */
    private volatile Camera camera;
    /**
     * Kept so tearDown can release the surface of the last preview.
     */
    private Holder holder;
    /**
     * 320*240*3/2 = 115200 bytes: a 76800-byte luma plane followed by 38400 chroma bytes. setUp
     * fills it and some tests darken it again.
     */
    private final byte[] frame = new byte[W * H * 3 / 2];

    /** A surface the host would give the SurfaceView. */
    static class Holder implements SurfaceHolder {
        final Surface surface = new Surface(new SurfaceTexture(7));
        /**
         * setFixedSize stores the size here. Tests read it after idling the main looper, and a
         * width of 0 means no call has arrived yet.
         */
        volatile int fixedW, fixedH;
        public void addCallback(Callback c) { }
        public void removeCallback(Callback c) { }
        public boolean isCreating() { return false; }
        public void setType(int t) { }
        public void setFixedSize(int w, int h) { fixedW = w; fixedH = h; }
        public void setSizeFromLayout() { }
        public void setFormat(int f) { }
        public void setKeepScreenOn(boolean b) { }
        public Canvas lockCanvas() { return null; }
        public Canvas lockCanvas(Rect r) { return null; }
        public void unlockCanvasAndPost(Canvas c) { }
        /**
         * Reports a 720x1280 frame to every caller.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, 720, 1280); }
        public Surface getSurface() { return surface; }
    }

    /** A face-detect filter as the app selects one; keeps what each frame hands it. */
    static class FaceFilter extends BasicFilter implements FaceDetectInterface {
        /**
         * The list and its three methods share the object's lock, because setMMCVInfo and the
         * test's reads can come from different threads.
         */
        final List<MMCVInfo> infos = new ArrayList<>();
        /**
         * A null info is dropped, so count() counts only frames that carried one.
         */
        public synchronized void setMMCVInfo(MMCVInfo info) { if (info != null) infos.add(info); }
        synchronized MMCVInfo last() { return infos.isEmpty() ? null : infos.get(infos.size() - 1); }
        synchronized int count() { return infos.size(); }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Back is id 0 and front is id 1; the switch test checks these ids as the last opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The device's encoders hand their input on as their output.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new MultiRecorder();
        // Each camera the recorder opens gets a list of flash modes that includes torch. It is
        // then stored for feeding frames.
        recorder.setOnCameraSetListener(c -> {
            Camera.Parameters p = c.getParameters();
            p.set("flash-mode-values", "off,auto,torch");
            c.setParameters(p);
            camera = c;
        });
        // A dark frame with a bright square in the middle of its luma plane.
        for (int i = 0; i < W * H; i++) frame[i] = (byte) 16;
        // y * W + x addresses row y, column x of the luma plane, so the square spans x 120 to 199
        // and y 80 to 159.
        for (int y = 80; y < 160; y++) for (int x = 120; x < 200; x++) frame[y * W + x] = (byte) 220;
        // 128 in every chroma byte is the neutral value, leaving the frame grey.
        for (int i = W * H; i < frame.length; i++) frame[i] = (byte) 128;
    }

    @After
    public void tearDown() {
        // onPause comes first so the main-looper tasks it posts run in the idle that follows.
        recorder.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        // holder stays null in tests that never start a preview.
        if (holder != null) holder.surface.release();
    }

    private Holder startPreview() {
        // A fresh config for each preview; prepare must succeed before the display is set.
        MRConfig config = MRConfig.obtain();
        config.setTargetVideoSize(new Size(W, H));
        config.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertTrue(recorder.prepare(activity, config));
        holder = new Holder();
        recorder.setPreviewDisplay(holder);
        recorder.startPreview();
        return holder;
    }

    /** Hands the camera frames until the latch opens. */
    private void feed(CountDownLatch until) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each pass waits 15 ms for the latch and otherwise hands one frame. The 20 s deadline
        // fails instead of hanging, and camera must already be set.
        while (!until.await(15, TimeUnit.MILLISECONDS)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    /** Hands the camera frames for ms, and the host's clock moves on by as much. */
    private void feedFor(long ms) throws InterruptedException {
        // Frames arrive about every 15 ms of wall time for ms milliseconds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(15);
        }
        // Robolectric's SystemClock does not follow wall time, so it is advanced by the same span
        // for code that measures time with it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private File recordFragment(String name) throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        // A callback with ok false is ignored, so feed keeps going until a successful start or the
        // deadline.
        recorder.setOnRecordingListener(ok -> { if (ok) started.countDown(); });
        File out = new File(tmp.getRoot(), name);
        recorder.setMediaOutPath(out.getPath());
        recorder.startRecording();
        feed(started);
        // 400 ms of frames and clock time after the start is confirmed, so the fragment lasts at
        // least that long.
        feedFor(400);
        recorder.stopRecording();
        return out;
    }

    @Test
    public void previewFramesReachDataCallbackRenderFrameListenerAndSurface() throws Exception {
        // Data and render callbacks must each come three times; the first-frame listener needs
        // only once.
        CountDownLatch data = new CountDownLatch(3), render = new CountDownLatch(3), shown = new CountDownLatch(1);
        AtomicReference<byte[]> seen = new AtomicReference<>();
        recorder.setCameraDataCallback(d -> { seen.set(d); data.countDown(); });
        recorder.setOnRenderFrameListener(d -> { render.countDown(); return null; });
        recorder.setOnFirstFrameRenderedListener(shown::countDown);
        Holder holder = startPreview();
        feed(data);
        feed(render);
        feed(shown);
        // The data callback receives a buffer of the whole NV21 frame length.
        assertEquals(W * H * 3 / 2, seen.get().length);
        // The visual size change reaches the surface: the back camera's 90 degrees make it upright.
        shadowOf(Looper.getMainLooper()).idle();
        // The fixed size must come out taller than wide: 320x240 turned by the back camera's 90
        // degrees.
        assertTrue(holder.fixedH > holder.fixedW && holder.fixedW > 0);
    }

    @Test
    public void previewSizesTheSurfaceAgainAfterOnPause() throws Exception {
        Holder first = startPreview();
        recorder.onPause();
        first.surface.release();
        // This listener no longer sets flash modes; it only catches the camera opened by the
        // second preview.
        recorder.setOnCameraSetListener(c -> camera = c);
        CountDownLatch shown = new CountDownLatch(1);
        recorder.setOnFirstFrameRenderedListener(shown::countDown);
        // The same recorder is prepared and previewed again after onPause.
        Holder holder = startPreview();
        feed(shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holder.fixedH > holder.fixedW && holder.fixedW > 0);
    }

    @Test
    public void recordingMakesFragmentWithDurationAndSpeed() throws Exception {
        startPreview();
        // Set before recording, so the fragment should carry 2.0.
        recorder.setRecorderSpeed(2.0f);
        recordFragment("take.mp4");
        assertEquals(1, recorder.getFragmentCount());
        String path = recorder.getFragmentList().get(0);
        // The saved name has digits before the extension, such as take1.mp4, rather than the exact
        // out path.
        assertTrue(path.matches(".*take\\d+\\.mp4"));
        assertTrue(new File(path).length() > 0);
        // Total length is at least the 400 of frames that feedFor handed in.
        assertTrue(recorder.getTotalLength() >= 400);
        // The field is read by reflection; setAccessible lets the read through whatever access it
        // is declared with.
        Field speed = VideoFragment.class.getDeclaredField("speed");
        speed.setAccessible(true);
        assertEquals(2.0f, speed.getFloat(recorder.getVideoFragments().getFirst()), 0f);
    }

    /** A fragment as the device's MP4 reader sees it: one video and one audio track. */
    private String madeFragment(String name, int videoBytes, int audioBytes) throws Exception {
        File f = tmp.newFile(name);
        DataSource source = DataSource.toDataSource(f.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, W, H);
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100);
        ShadowMediaExtractor.addTrack(source, video, new byte[videoBytes]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 200);
        ShadowMediaExtractor.addTrack(source, audio, new byte[audioBytes]);
        return f.getPath();
    }

    @Test
    public void finishRecordingJoinsTwoFragments() throws Exception {
        // The byte counts are 1000 and 4000 for a1, and 500 and 2000 for a2.
        List<String> parts = java.util.Arrays.asList(madeFragment("a1.mp4", 1000, 4000), madeFragment("a2.mp4", 500, 2000));
        File out = new File(tmp.getRoot(), "joined.mp4");
        List<Integer> progress = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Static, so it needs no prepared recorder; null is passed for the third argument.
        MultiRecorder.finishRecording(parts, out.getPath(), null, new OnRecordFinishedListener() {
            public void onRecordFinished() { done.countDown(); }
            public void onFinishingProgress(int p) { synchronized (progress) { progress.add(p); } }
            public void onFinishError(String err) { }
        }, activity);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        synchronized (progress) {
            // More than one progress report must arrive, and the last must be 100.
            assertTrue(progress.size() > 1);
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        }
        // The muxer writes every sample of both fragments.
        assertEquals(1000 + 4000 + 500 + 2000, out.length());
    }

    @Test
    public void finishingOneFragmentCopiesItAndAnEmptyListIsAnError() throws Exception {
        File one = tmp.newFile("one.mp4");
        // 5 bytes of arbitrary content; with a single path, the output must be a 5-byte copy.
        java.nio.file.Files.write(one.toPath(), new byte[] {1, 2, 3, 4, 5});
        File out = new File(tmp.getRoot(), "out.mp4");
        List<String> events = new ArrayList<>();
        OnRecordFinishedListener listener = new OnRecordFinishedListener() {
            public void onRecordFinished() { events.add("finished"); }
            public void onFinishingProgress(int p) { events.add("progress"); }
            public void onFinishError(String err) { events.add("error"); }
        };
        MultiRecorder.finishRecording(java.util.Arrays.asList(one.getPath()), out.getPath(), null, listener, activity);
        // The events are read straight after the call, so the single-fragment case must report
        // before returning. It reports finished alone, with no progress.
        assertEquals(java.util.Arrays.asList("finished"), events);
        assertEquals(5, out.length());

        events.clear();
        // An empty list must produce exactly one error event and nothing else.
        MultiRecorder.finishRecording(new ArrayList<>(), out.getPath(), null, listener, activity);
        assertEquals(java.util.Arrays.asList("error"), events);
    }

    @Test
    public void recordingNeedsAnOutPathAndIgnoresASecondStartOrAStopWithoutStart() throws Exception {
        startPreview();
        try {
            recorder.startRecording();
            // AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow it.
            throw new AssertionError("started without an out path");
        } catch (RuntimeException expected) {
        }
        // Stopping without a started recording must leave no fragment.
        recorder.stopRecording();
        assertEquals(0, recorder.getFragmentCount());
        AtomicInteger starts = new AtomicInteger();
        CountDownLatch started = new CountDownLatch(1);
        recorder.setOnRecordingListener(ok -> { starts.incrementAndGet(); started.countDown(); });
        recorder.setMediaOutPath(new File(tmp.getRoot(), "once.mp4").getPath());
        recorder.startRecording();
        // The second start comes before the first has been confirmed; starts must still end at 1.
        recorder.startRecording();
        feed(started);
        feedFor(300);
        assertEquals(1, starts.get());
        recorder.stopRecording();
        assertEquals(1, recorder.getFragmentCount());
    }

    @Test
    public void fragmentListIsSavedAndRestored() throws Exception {
        startPreview();
        File out = recordFragment("keep.mp4");
        long length = recorder.getTotalLength();
        List<String> parts = recorder.getFragmentList();
        // The list is saved to a .bak file beside the out path.
        recorder.saveFragmentsToStorage();
        assertTrue(new File(out.getPath() + ".bak").exists());

        MultiRecorder again = new MultiRecorder();
        // A fresh recorder rebuilt from that path must match the count, total length and list.
        again.restoreFragmentsFromStorage(out.getPath());
        assertEquals(1, again.getFragmentCount());
        assertEquals(length, again.getTotalLength());
        assertEquals(parts, again.getFragmentList());

        // Once the only fragment is removed, saving must delete the .bak file.
        recorder.removeLast();
        recorder.saveFragmentsToStorage();
        assertFalse(new File(out.getPath() + ".bak").exists());
    }

    @Test
    public void takePhotoAndResetPauseDeliverThePicture() throws Exception {
        startPreview();
        // 100 ms of frames first, so there is a drawn frame to take.
        feedFor(100);
        CountDownLatch bitmapDone = new CountDownLatch(1);
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        recorder.setNewTakePhotoListener(b -> { bitmap.set(b); bitmapDone.countDown(); });
        // The path goes unused here; the picture comes back as a Bitmap through the new-photo
        // listener.
        recorder.takePhotoWithResetPause(new File(tmp.getRoot(), "unused.jpg").getPath());
        feed(bitmapDone);
        assertTrue(bitmap.get().getWidth() > 0);

        CountDownLatch saved = new CountDownLatch(1);
        AtomicReference<Integer> status = new AtomicReference<>();
        recorder.setOnTakePhotoListener((s, e) -> { status.set(s); saved.countDown(); });
        File jpg = new File(tmp.getRoot(), "photo.jpg");
        recorder.takePhoto(jpg.getPath());
        feed(saved);
        // Status 0 is the value expected on success, along with a non-empty file.
        assertEquals(Integer.valueOf(0), status.get());
        assertTrue(jpg.length() > 0);

        // A saved photo leaves the preview drawing, so the next request completes too.
        CountDownLatch again = new CountDownLatch(1);
        recorder.setOnTakePhotoListener((s, e) -> again.countDown());
        recorder.takePhoto(new File(tmp.getRoot(), "again.jpg").getPath());
        feed(again);
    }

    @Test
    public void switchCameraFlashAndFocusReachTheCamera() throws Exception {
        startPreview();
        assertFalse(recorder.isFrontCamera());
        // With the back camera as default, camera id 0 is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        assertTrue(recorder.isSupportFlashOnMode());
        recorder.setFlashMode("on");
        // A request for "on" must reach the camera parameters as torch.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        CountDownLatch focused = new CountDownLatch(1);
        // The rect is centred on the preview in the camera's -1000 to 1000 area space.
        recorder.focusOnRect(new Rect(-200, -200, 200, 200), (ok, c) -> focused.countDown());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The shadow runs the autofocus callback inside this call, so the latch is already at 0 on
        // the next line.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(0, focused.getCount());

        Camera before = camera;
        recorder.switchCamera(0);
        assertTrue(recorder.isFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The old camera must be released once the front one opens.
        assertTrue(shadowOf(before).isReleased());
        CountDownLatch data = new CountDownLatch(2);
        recorder.setCameraDataCallback(d -> data.countDown());
        // feed uses the camera field the listener replaced, so frames now come from the front
        // camera.
        feed(data);
    }

    /** Face detection on, with the two model files the detector loads. */
    private void detectFaces() throws Exception {
        File detect = tmp.newFile("detect.model"), align = tmp.newFile("align.model");
        // The contents are arbitrary bytes; the list passes detect first and align second.
        java.nio.file.Files.write(detect.toPath(), new byte[] {1, 2, 3});
        java.nio.file.Files.write(align.toPath(), new byte[] {4, 5, 6});
        recorder.setFaceDetectModelPath(java.util.Arrays.asList(detect.getPath(), align.getPath()));
        recorder.setDoFaceDetect(true);
    }

    /** Feeds frames until the filter has been handed n more frames, the last with faces faces. */
    private void feedUntil(FaceFilter filter, int n, int faces) throws InterruptedException {
        // Taken before feeding, so n counts only frames that arrive from now on.
        int from = filter.count();
        CountDownLatch seen = new CountDownLatch(1);
        recorder.setCameraDataCallback(d -> {
            MMCVInfo i = filter.last();
            // When n is at least 1, count at or above from + n means info exists, so i is not null
            // by the time the && reaches it.
            if (filter.count() >= from + n && i.getMaxFaceCnt() == faces) seen.countDown();
        });
        feed(seen);
    }

    @Test
    public void faceDetectAndBeautySettingsReachTheCvWrappersEachFrame() throws Exception {
        startPreview();
        FaceFilter filter = new FaceFilter();
        recorder.selectFaceDetectFilter(filter);
        detectFaces();
        recorder.setFaceThinScale(0.5f);
        recorder.setUseDokiBeauty(true);
        // Three frames, the last with one face, before the checks.
        feedUntil(filter, 3, 1);
        MMCVInfo info = filter.last();
        // The bright square of the frame, as x, y, width, height.
        float[] rect = info.getFaceAttributeInfo(0).getOrigFaceRect();
        // The face rect comes back as x, y and width, matching the square: 120, 80, 80.
        assertEquals(120f, rect[0], 0f);
        assertEquals(80f, rect[1], 0f);
        assertEquals(80f, rect[2], 0f);
        // The beauty warp pulls each landmark toward the face's centre by the thin-face level.
        float[] src = info.getSrcWarpPoints(), dst = info.getDstWarpPoints();
        assertEquals(src.length, dst.length);
        float cx = 0, cy = 0;
        for (int i = 0; i < src.length; i += 2) { cx += src[i]; cy += src[i + 1]; }
        // The centroid of the source landmarks over src.length / 2 points.
        cx /= src.length / 2;
        cy /= src.length / 2;
        // The first landmark's offset from the centroid must shrink to 0.95 of itself, within
        // 0.01.
        assertEquals(0.95f * (src[0] - cx), dst[0] - cx, 0.01f);

        // A frame without the square hands the filter no face.
        for (int i = 0; i < W * H; i++) frame[i] = (byte) 16;
        feedUntil(filter, 2, 0);
    }

    /** A filter playing something of its own, as a sticker or clip filter would. */
    static class PlayingFilter extends FaceFilter implements PlayStatusNotifier {
        /**
         * The recorder sets this listener; the test reads it to send play-status changes.
         */
        volatile PlayStatusChangeListener playStatus;
        public void setPlayStatusChangeListener(PlayStatusChangeListener listener) { playStatus = listener; }
    }

    @Test
    public void aPlayingFilterFreezesTheFrameWhenItsPlayStopsAndThawsItWhenItPlaysAgain() throws Exception {
        startPreview();
        PlayingFilter filter = new PlayingFilter();
        recorder.selectFaceDetectFilter(filter);
        detectFaces();
        feedUntil(filter, 2, 1);
        // Status 0 is what the test sends as the filter's play stopping.
        filter.playStatus.onPlayStatusChanged(0);
        feedUntil(filter, 3, 1);
        // Frozen: the camera's frames now hold no face, yet the frozen frame keeps it.
        for (int i = 0; i < W * H; i++) frame[i] = (byte) 16;
        // The camera's frames hold no face, yet five more frames must still hand the filter one
        // face.
        feedUntil(filter, 5, 1);
        // Status -1 is what the test sends as play resuming; after it, frames without the square
        // must show zero faces.
        filter.playStatus.onPlayStatusChanged(-1);
        feedUntil(filter, 2, 0);
    }
}
