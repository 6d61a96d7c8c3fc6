/*
 * Holds the recording settings an app picks before handing them to the camera and recorder. obtain
 * returns a fresh instance with the defaults below on every call. Fields with only a getter keep
 * their default, since nothing in the class changes them.
 */
package com.core.glcore.config;

import android.hardware.Camera;

/**
 * Recording settings chosen by the app. Each value is kept under one field, whatever name its
 * setter and getter carry.
 */
public class MRConfig {
    /**
     * The visual and encode sizes default to portrait 720x1280, while the target is landscape
     * 1280x720; the target is the size MCamera matches against the camera's preview sizes.
     */
    private Size visualSize = new Size(720, 1280);
    private Size encodeSize = new Size(720, 1280);
    private Size targetVideoSize = new Size(1280, 720);
    /**
     * Written by setVideoEncodeBitRate and read by getVideoBitRate; the default works out to
     * 5,242,880.
     */
    private int videoBitRate = 5 * 1024 * 1024;
    private int videoFPS = 30;
    private int videoRotation;
    private int previewBufferCount = 3;
    private int threadPauseForData = 100;
    private int encoderGopMode;
    private int scaleMode;
    private float scaleRatio = 1.0f;
    /**
     * When true, or when encodeSize is null, MCamera takes the encode size from the preview size
     * and ignores encodeSize.
     */
    private boolean useDefaultEncodeSize;
    private int audioSampleRate = 44100;
    private int audioChannels = 1;
    private int crfLevel = 23;
    /**
     * Read by MCamera.prepare to pick which camera opens first.
     */
    private int defaultCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public static MRConfig obtain() {
        return new MRConfig();
    }

    public Size getVisualSize() {
        return visualSize;
    }

    public void setVisualSize(Size visualSize) {
        this.visualSize = visualSize;
    }

    public Size getEncodeSize() {
        return encodeSize;
    }

    /**
     * Used only while useDefaultEncodeSize is false; a null value makes MCamera fall back to the
     * size it derives from the preview.
     */
    public void setEncodeSize(Size encodeSize) {
        this.encodeSize = encodeSize;
    }

    public Size getTargetVideoSize() {
        return targetVideoSize;
    }

    public void setTargetVideoSize(Size targetVideoSize) {
        this.targetVideoSize = targetVideoSize;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoEncodeBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public int getPreviewBufferCount() {
        return previewBufferCount;
    }

    /**
     * The longest wait, in ms, of the render thread for a camera frame; never 0.
     */
    public int getThreadPauseForData() {
        return threadPauseForData;
    }

    public int getEncoderGopMode() {
        return encoderGopMode;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public boolean getUseDefaultEncodeSize() {
        return useDefaultEncodeSize;
    }

    public void setUseDefaultEncodeSize(boolean useDefaultEncodeSize) {
        this.useDefaultEncodeSize = useDefaultEncodeSize;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getCrfLevel() {
        return crfLevel;
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int getDefaultCamera() {
        return defaultCamera;
    }

    public void setDefaultCamera(int defaultCamera) {
        this.defaultCamera = defaultCamera;
    }
}
