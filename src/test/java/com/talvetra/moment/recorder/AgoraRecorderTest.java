/*
 * Drives AgoraRecorder on Robolectric's ShadowCamera. It registers a back camera turned 90
 * degrees, prepares for 320x240 output and starts the preview on a SurfaceTexture. It then pushes
 * zeroed NV21 frames into the camera's preview callback until the render-texture listener has
 * fired three times, and checks the texture id, the size and the EGL context it was given. release
 * sits in finally so it runs even when an assertion fails.
 */
package com.talvetra.moment.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AgoraRecorderTest {

    @Test
    public void eachRenderedTextureGoesToTheRenderTextureListener() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 is the one the recorder opens for CAMERA_FACING_BACK in the config below.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Camera> camera = new AtomicReference<>();
        // The listener overwrites got and context on every call, so the assertions see the values
        // from the last of the three renders.
        CountDownLatch rendered = new CountDownLatch(3);
        AtomicReference<int[]> got = new AtomicReference<>();
        AtomicReference<EGLContext> context = new AtomicReference<>();

        AgoraRecorder recorder = new AgoraRecorder();
        // The camera only becomes known once the recorder opens it and hands it here. The feed
        // loop reads it through the AtomicReference and so must not run before prepare.
        recorder.setOnCameraSetListener(camera::set);
        recorder.setRenderTextureListener((texture, ctx, w, h) -> {
            got.set(new int[] {texture, w, h});
            context.set(ctx);
            rendered.countDown();
        });
        MRConfig config = MRConfig.obtain();
        config.setTargetVideoSize(new Size(320, 240));
        config.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            assertTrue(recorder.prepare(activity, 0, config));
            recorder.startPreview(new SurfaceTexture(3));
            // One NV21 frame is a 320*240 luma plane of 76800 bytes plus half as much chroma,
            // 115200 bytes in all.
            byte[] frame = new byte[320 * 240 * 3 / 2];
            long end = System.currentTimeMillis() + 20000;
            // Each pass waits up to 15 ms for the latch and otherwise hands the camera one more
            // frame. The 20 s deadline turns a stalled pipeline into a failed assertion instead of
            // a hang.
            while (!rendered.await(15, TimeUnit.MILLISECONDS)) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(camera.get()).invokePreviewCallback(frame);
            }
            // The back camera turns its frames by 90 degrees, so width and height come swapped.
            assertEquals(240, got.get()[1]);
            assertEquals(320, got.get()[2]);
            // A real GL texture name is never 0.
            assertTrue(got.get()[0] != 0);
            assertNotNull(context.get());
        } finally {
            recorder.release();
        }
    }
}
