/*
 * Holds the mutable working values one recording shares as plain public fields, with no locking.
 * MCamera writes the preview and encode sizes here and reads previewBufferCount.
 */
package com.core.glcore.config;

/**
 * The recorder's working values, filled from MRConfig and by the camera (preview and encode
 * sizes) and read by the client, the renders and the encoders.
 */
public class MRCoreParameters {
    public int previewVideoWidth;
    public int previewVideoHeight;
    public int visualWidth;
    public int visualHeight;
    public int videoWidth;
    public int videoHeight;
    /**
     * Set by MCamera on every open, either from the config or as the preview size turned upright.
     */
    public int encodeWidth;
    public int encodeHeight;
    public int videoRotation;
    public int cameraDataRotation;
    public int videoBitrate;
    public int videoFPS = 30;
    public int videoGopSize = 1;
    public int crfLevel;
    public int previewBufferCount = 3;
    public int threadPauseTimeForData = 100;
    public int encoderGopMode;
    public int scaleMode;
    public int audioRecoderSampleRate = 44100;
    public int audioRecoderChannelConfig = 1;
    public int audioBitrate = 128000;
    public float scaleRatio = 1.0f;
    public float recorderSpeed = 1.0f;
    public boolean useDefaultEncodeSize;
}
