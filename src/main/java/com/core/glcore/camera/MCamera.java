/*
 * Runs one android.hardware.Camera for the recorder. Every open goes through open(), which closes
 * any device still held and picks a camera by facing. It then sets the preview size from
 * MRConfig's target size and writes the preview and encode sizes into the shared MRCoreParameters
 * before telling the onCameraSetListener. startPreview binds a SurfaceTexture and cycles NV21
 * frames through reused buffers to the data callback. The calls that touch the device are
 * synchronized on this object.
 */
package com.core.glcore.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.util.CameraHelper;
import com.core.glcore.util.Log4Cam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ICamera on android.hardware.Camera. prepare opens the camera facing MRConfig's default camera,
 * picks the supported preview size nearest the target size and writes the preview and encode sizes
 * into the core parameters; startPreview delivers NV21 frames through reused callback buffers;
 * stopPreview stops and frees the device (startPreview opens it again).
 */
public class MCamera implements ICamera {
    private static final String TAG = "MCamera";

    /**
     * Shared with other components; open() writes the preview and encode sizes here, and
     * startPreview reads the buffer count from it.
     */
    private final MRCoreParameters mrCoreParameters;
    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Facing of the last camera opened. It is front until then, so resetCamera or a bare
     * startPreview would ask for the front camera.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int displayRotation;
    private MRConfig config;
    private ICameraDataCallback dataCallback;
    private onCameraSetListener cameraSetListener;
    private onCameraErrorCallback cameraErrorCallback;
    private Camera.ErrorCallback errorCallback;

    public MCamera(MRCoreParameters mrCoreParameters) {
        this.mrCoreParameters = mrCoreParameters;
    }

    /**
     * The preview sizes that every camera picked by facingMask supports (bit 0 back, bit 1 front).
     */
    public static List<Size> getCameraSupportList(int facingMask) {
        // Starts null so the first camera that opens seeds the list and each later one narrows it
        // with retainAll, which matches by Size.equals. A mask of 3 takes both facings, since 1 <<
        // facing gives bit 0 for back and bit 1 for front.
        List<Size> result = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if ((facingMask & (1 << info.facing)) == 0) {
                continue;
            }
            Camera c = null;
            try {
                c = Camera.open(id);
                List<Size> sizes = toSizes(c.getParameters().getSupportedPreviewSizes());
                if (result == null) {
                    result = sizes;
                } else {
                    result.retainAll(sizes);
                }
            } catch (RuntimeException e) {
                // A camera that fails to open is skipped and does not narrow the result; if none
                // opens, the answer is an empty list.
                Log4Cam.e(TAG, "open camera " + id + " failed: " + e);
            } finally {
                if (c != null) {
                    c.release();
                }
            }
        }
        return result != null ? result : new ArrayList<Size>();
    }

    private static List<Size> toSizes(List<Camera.Size> list) {
        List<Size> sizes = new ArrayList<>();
        if (list != null) {
            for (Camera.Size s : list) {
                sizes.add(new Size(s.width, s.height));
            }
        }
        return sizes;
    }

    @Override
    public synchronized boolean prepare(int displayRotation, MRConfig config) {
        this.displayRotation = displayRotation;
        this.config = config;
        return open(config.getDefaultCamera());
    }

    @Override
    public synchronized boolean switchCamera(int displayRotation, MRConfig config) {
        this.displayRotation = displayRotation;
        this.config = config;
        return open(isFront() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Reopens the facing last used and chooses the preview and encode sizes again from the new
     * config and rotation.
     */
    @Override
    public synchronized boolean resetCamera(int displayRotation, MRConfig config) {
        this.displayRotation = displayRotation;
        this.config = config;
        return open(facing);
    }

    /**
     * Closing first means a reopen never meets a device this object still holds.
     */
    private boolean open(int wantFacing) {
        closeCamera();
        // Camera 0 is used when no camera has the wanted facing.
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == wantFacing) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log4Cam.e(TAG, "open camera failed: " + e);
            camera = null;
        }
        // A failed open is reported to the listener as null, and camera stays null so the device
        // calls return early.
        if (camera == null) {
            if (cameraSetListener != null) {
                cameraSetListener.onCameraSet(null);
            }
            return false;
        }
        // Read again because, when nothing matched, the loop left cameraInfo on the last camera
        // rather than on camera 0; facing and getCameraRotation depend on it.
        Camera.getCameraInfo(id, cameraInfo);
        facing = cameraInfo.facing;

        Camera.Parameters parameters = camera.getParameters();
        List<Size> sizes = toSizes(parameters.getSupportedPreviewSizes());
        Size target = config.getTargetVideoSize();
        // First asks for a size with the target's aspect ratio, computed in float: 1280x720 gives
        // 1.777..., where int division would give 1. Failing that, the ratio argument is 0, and if
        // both fail the target itself is set.
        Size preview = CameraHelper.seletecMatchSize(sizes, target, 0, target.getWidth() * 1.0f / target.getHeight());
        if (preview == null) {
            preview = CameraHelper.seletecMatchSize(sizes, target, 0, 0);
        }
        if (preview == null) {
            preview = target;
        }
        parameters.setPreviewSize(preview.getWidth(), preview.getHeight());
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);

        mrCoreParameters.previewVideoWidth = preview.getWidth();
        mrCoreParameters.previewVideoHeight = preview.getHeight();
        // The default encode size is the preview turned upright. At a camera rotation of 90 or 270
        // a 1280x720 preview encodes at 720x1280; at 0 or 180 it stays 1280x720.
        if (config.getUseDefaultEncodeSize() || config.getEncodeSize() == null) {
            boolean upright = getCameraRotation() % 180 != 0;
            mrCoreParameters.encodeWidth = upright ? preview.getHeight() : preview.getWidth();
            mrCoreParameters.encodeHeight = upright ? preview.getWidth() : preview.getHeight();
        } else {
            mrCoreParameters.encodeWidth = config.getEncodeSize().getWidth();
            mrCoreParameters.encodeHeight = config.getEncodeSize().getHeight();
        }

        if (cameraSetListener != null) {
            cameraSetListener.onCameraSet(camera);
        }
        return true;
    }

    /**
     * Detaches the frame callback before stopping and releasing, so no frame arrives during
     * teardown; does nothing when no camera is held.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public synchronized boolean startPreview(SurfaceTexture surfaceTexture) {
        // With no device, reopens the last facing using the config from an earlier prepare, switch
        // or reset; without such a config it fails.
        if (camera == null && (config == null || !open(facing))) {
            return false;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log4Cam.e(TAG, "setPreviewTexture failed: " + e);
            return false;
        }
        // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280 * 720 * 12 / 8 = 1,382,400
        // bytes per buffer.
        int frameSize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        // At least one buffer is queued even for a count of 0, because with no buffer queued the
        // camera delivers no frames.
        for (int i = 0; i < Math.max(1, mrCoreParameters.previewBufferCount); i++) {
            camera.addCallbackBuffer(new byte[frameSize]);
        }
        // Each frame arrives in a queued buffer, goes to the data callback and is queued again.
        // The callback must therefore be done with the array when it returns, or copy it.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Read once, so a callback cleared on another thread after the check is not called
                // as null.
                ICameraDataCallback cb = dataCallback;
                if (cb != null && data != null) {
                    cb.onData(data);
                }
                if (data != null && c != null) {
                    c.addCallbackBuffer(data);
                }
            }
        });
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera c) {
                Log4Cam.e(TAG, "camera error " + error);
                if (cameraErrorCallback != null) {
                    cameraErrorCallback.onCameraError();
                }
                if (errorCallback != null) {
                    errorCallback.onError(error, c);
                }
            }
        });
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            Log4Cam.e(TAG, "startPreview failed: " + e);
            return false;
        }
        return true;
    }

    /**
     * Releases the whole device, so focus, flash and picture calls do nothing until it is opened
     * again.
     */
    @Override
    public synchronized void stopPreview() {
        closeCamera();
    }

    @Override
    public void setCameraDataCallback(ICameraDataCallback callback) {
        dataCallback = callback;
    }

    @Override
    public void setOnCameraSetListener(onCameraSetListener listener) {
        cameraSetListener = listener;
    }

    @Override
    public void setOnCameraErrorCallback(onCameraErrorCallback callback) {
        cameraErrorCallback = callback;
    }

    @Override
    public void setOnCameraErrorCallback(Camera.ErrorCallback callback) {
        errorCallback = callback;
    }

    /**
     * Degrees the frames must turn clockwise to stand upright on the display.
     */
    @Override
    public int getCameraRotation() {
        // Front: (orientation + displayRotation) % 360, so 270 and 90 give 0. Back: (orientation -
        // displayRotation + 360) % 360, so 90 and 270 give 180; adding 360 keeps the result
        // non-negative.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + displayRotation) % 360;
        }
        return (cameraInfo.orientation - displayRotation + 360) % 360;
    }

    @Override
    public boolean isFront() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * rect is in the camera's -1000..1000 area space.
     */
    @Override
    public synchronized void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        if (camera == null || rect == null) {
            return;
        }
        // Clamps the rect to -1000..1000, so 900,900,1100,1100 becomes 900,900,1000,1000. A rect
        // wholly outside, such as one with left 1100, ends with left past right and is dropped as
        // empty.
        Rect area = new Rect(Math.max(-1000, rect.left), Math.max(-1000, rect.top),
                Math.min(1000, rect.right), Math.min(1000, rect.bottom));
        if (area.isEmpty()) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // One area of weight 1000 serves for focus and for metering; each is set only where
            // the device supports at least one area.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            // Auto mode stays set after this, and only the next open restores continuous video.
            // cancelAutoFocus drops any run still in progress before the new one starts.
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log4Cam.e(TAG, "focus failed: " + e);
        }
    }

    private synchronized boolean supportsFlash(String mode) {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(mode);
    }

    @Override
    public boolean isSupportFlashTorchMode() {
        return supportsFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * The recorder's "on" is the torch.
     */
    @Override
    public boolean isSupportFlashOnMode() {
        return isSupportFlashTorchMode();
    }

    @Override
    public boolean isSupportFlashAutoMode() {
        return supportsFlash(Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * With no open camera or an unsupported mode the flash is left unchanged; supportsFlash also
     * checks that camera is set.
     */
    @Override
    public synchronized void setFlashMode(String mode) {
        if (supportsFlash(mode)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Only the JPEG callback is given; the shutter and raw callbacks are null.
     */
    @Override
    public synchronized void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }
}
