/*
 * Drives MCamera against Robolectric's shadow cameras, with a back camera at id 0 and a front one
 * at id 1 registered before each test. One test opens the configured camera, checks the sizes
 * written into the shared parameters and feeds one preview frame through the callback. The other
 * switches facing and checks the size fallback.
 */
package com.core.glcore.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCameraTest {
    /**
     * Every camera MCamera reports as set up, in order, so its shadow can be looked up later.
     */
    private final List<Camera> opened = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Wires both recording lists before any prepare call, so the first opened camera is captured.
     */
    private MCamera camera(MRCoreParameters params) {
        MCamera camera = new MCamera(params);
        camera.setOnCameraSetListener(opened::add);
        camera.setCameraDataCallback(frames::add);
        return camera;
    }

    @Test
    public void opensTheConfiguredCameraAndHandsPreviewFramesToTheCallback() {
        MRCoreParameters params = new MRCoreParameters();
        MRConfig config = MRConfig.obtain();
        config.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        config.setTargetVideoSize(new Size(320, 240));
        config.setUseDefaultEncodeSize(true);
        MCamera camera = camera(params);

        assertTrue(camera.prepare(0, config));
        // The front facing requested in the config maps to id 1, the front camera registered
        // above.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isFront());
        // At display rotation 0 the front camera's sensor orientation of 270 passes through
        // unchanged.
        assertEquals(270, camera.getCameraRotation());
        assertEquals(320, params.previewVideoWidth);
        assertEquals(240, params.previewVideoHeight);
        // The sensor is sideways, so the 320 by 240 preview becomes an upright encode size with
        // width 240.
        assertEquals("upright encode size", 240, params.encodeWidth);
        assertEquals(1, opened.size());

        assertTrue(camera.startPreview(new SurfaceTexture(0)));
        ShadowCamera shadow = shadowOf(opened.get(0));
        assertTrue(shadow.isPreviewing());
        assertEquals(params.previewBufferCount, shadow.getAddedCallbackBuffers().size());
        byte[] nv21 = shadow.getAddedCallbackBuffers().get(0);
        // NV21 holds a full luminance plane plus half as much chroma: 76800 + 38400 = 115200
        // bytes.
        assertEquals(320 * 240 * 3 / 2, nv21.length);
        shadow.invokePreviewCallback(nv21);
        assertEquals(1, frames.size());
        // The callback gets the very buffer that was added, not a copy.
        assertSame(nv21, frames.get(0));

        camera.stopPreview();
        assertTrue(shadow.isReleased());
    }

    @Test
    public void switchOpensTheOtherFacingAndTakesTheNearestSizeWhenNoneHasTheRatio() {
        MRCoreParameters params = new MRCoreParameters();
        MRConfig config = MRConfig.obtain();
        config.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        config.setTargetVideoSize(new Size(1280, 720));
        MCamera camera = camera(params);
        assertTrue(camera.prepare(90, config));

        assertTrue(camera.switchCamera(90, config));
        assertFalse(camera.isFront());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, camera.getCameraRotation());
        // The front camera opened by prepare is released before the back one is opened.
        assertTrue(shadowOf(opened.get(0)).isReleased());
        // The target is 16:9 but both offered sizes are 4:3, so the nearer one, 640 by 480, is
        // chosen.
        assertArrayEquals(new int[]{640, 480}, new int[]{params.previewVideoWidth, params.previewVideoHeight});
        assertEquals(Arrays.asList(new Size(320, 240), new Size(640, 480)), MCamera.getCameraSupportList(3));
    }
}
