/*
 * Declares the camera the recorder drives. prepare, switchCamera or resetCamera opens a device and
 * reports it to the onCameraSetListener, startPreview streams frames to the data callback and
 * stopPreview ends them. The other methods query or set focus, flash and capture on the open
 * device.
 */
package com.core.glcore.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.core.glcore.config.MRConfig;

/**
 * The device camera as the recorder drives it. The int given to prepare, switchCamera and
 * resetCamera is the display rotation in degrees; the facing comes from MRConfig.
 */
public interface ICamera {

    /**
     * Gets each NV21 preview frame.
     */
    interface ICameraDataCallback {
        void onData(byte[] data);
    }

    /**
     * Told the camera after it opened, or null when it could not be opened.
     */
    interface onCameraSetListener {
        void onCameraSet(Camera camera);
    }

    interface onCameraErrorCallback {
        void onCameraError();
    }

    boolean prepare(int displayRotation, MRConfig config);

    boolean switchCamera(int displayRotation, MRConfig config);

    boolean resetCamera(int displayRotation, MRConfig config);

    /**
     * In MCamera this returns false when no camera can be opened or the preview cannot start.
     */
    boolean startPreview(SurfaceTexture surfaceTexture);

    void stopPreview();

    void setCameraDataCallback(ICameraDataCallback callback);

    void setOnCameraSetListener(onCameraSetListener listener);

    void setOnCameraErrorCallback(onCameraErrorCallback callback);

    /**
     * A second error hook that gets the platform error code and the camera; MCamera calls both
     * hooks on each error.
     */
    void setOnCameraErrorCallback(Camera.ErrorCallback callback);

    int getCameraRotation();

    boolean isFront();

    void focusOnRect(Rect rect, Camera.AutoFocusCallback callback);

    boolean isSupportFlashTorchMode();

    boolean isSupportFlashOnMode();

    boolean isSupportFlashAutoMode();

    void setFlashMode(String mode);

    void takePicture(Camera.PictureCallback callback);
}
