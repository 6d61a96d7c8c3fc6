/*
 * Abstract base for media encoders: it holds the video and audio settings, the output path, the
 * MuxerBase sink and three callback listeners, which subclasses read when they implement starting,
 * stopping and feeding packets. Every setter only stores its value, and only setMediaOutputPath
 * checks its argument. Settings should therefore be applied before startEncoding, because nothing
 * here pushes a later change to a running encoder. Each numeric setting stays 0 until it is set.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

import java.security.InvalidParameterException;

public abstract class BasicMediaEncoderWrapper {

    /**
     * Codes for the value given to setMediaVideoColorFormat, numbered 0 to 4; this class stores
     * the value without checking it against these codes.
     */
    public static final int FMT_COLORFORMAT_YV12 = 0;
    public static final int FMT_COLORFORMAT_NV12 = 1;
    public static final int FMT_COLORFORMAT_NV21 = 2;
    public static final int FMT_COLORFORMAT_RGBA = 3;
    public static final int FMT_COLORFORMAT_SURFACE = 4;

    /**
     * Stored for subclasses; no code in this class calls it.
     */
    MuxerBase mediaPacketDataOutter;
    OnMediaEncoderProgressListener mediaEncoderProgressListener;
    OnMediaEncoderErrorListener mediaEncoderErrorListener;
    OnMediaEncoderCompleteListener mediaEncoderCompleteListener;

    int mediaVideoWidth;
    int mediaVideoHeight;
    int mediaVideoFps;
    int mediaVideoBitrate;
    int mediaVideoGopSize;
    int mediaVideoRotation;
    int mediaVideoColorFormat;

    int mediaAudioSampleRate;
    int mediaAudioSampleChannels;
    int mediaAudioSampleBits;
    int mediaAudioBitrate;

    /**
     * Stays null until setMediaOutputPath succeeds.
     */
    String mOutputFilePath = null;


    public interface OnMediaEncoderErrorListener {
        public void onError(int errorType, int isAutoStop, String message);
    }

    public interface OnMediaEncoderProgressListener {
        public void onUpdateProgress(int progress);
    }

    public interface OnMediaEncoderCompleteListener {
        public void onComplete();
    }


    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BasicMediaEncoderWrapper() {
    }

    public void setMediaPacketDataOutter(MuxerBase mediaPacketDataOutter) {
        this.mediaPacketDataOutter = mediaPacketDataOutter;
    }


    /**
     * The argument is assigned before the null check, so a null call leaves mOutputFilePath null
     * and then throws InvalidParameterException.
     */
    public void setMediaOutputPath(String mOutputFilePath) {
        this.mOutputFilePath = mOutputFilePath;
        if (this.mOutputFilePath == null) {
            throw new InvalidParameterException("SetMediaOutputUrl parameter is null");
        }
    }

    public void setMediaEncoderProgressListener(OnMediaEncoderProgressListener mediaEncoderProgressListener) {
        this.mediaEncoderProgressListener = mediaEncoderProgressListener;
    }

    public void setMediaEncoderErrorListener(OnMediaEncoderErrorListener mediaEncoderErrorListener) {
        this.mediaEncoderErrorListener = mediaEncoderErrorListener;
    }

    public void setMediaEncoderCompleteListener(OnMediaEncoderCompleteListener mediaEncoderCompleteListener) {
        this.mediaEncoderCompleteListener = mediaEncoderCompleteListener;
    }

    public void setMediaVideoWidth(int mediaVideoWidth) {
        this.mediaVideoWidth = mediaVideoWidth;
    }

    public void setMediaVideoHeight(int mediaVideoHeight) {
        this.mediaVideoHeight = mediaVideoHeight;
    }

    public void setMediaVideoBitrate(int mediaVideoBitrate) {
        this.mediaVideoBitrate = mediaVideoBitrate;
    }

    public void setMediaVideoFps(int mediaVideoFps) {
        this.mediaVideoFps = mediaVideoFps;
    }

    public void setMediaVideoGopSize(int mediaVideoGopSize) {
        this.mediaVideoGopSize = mediaVideoGopSize;
    }

    public void setMediaVideoRotation(int mediaVideoRotation) {
        this.mediaVideoRotation = mediaVideoRotation;
    }

    public void setMediaVideoColorFormat(int mediaVideoColorFormat) {
        this.mediaVideoColorFormat = mediaVideoColorFormat;
    }

    public void setMediaAudioBitrate(int mediaAudioBitrate) {
        this.mediaAudioBitrate = mediaAudioBitrate;
    }

    public void setMediaAudioSampleBits(int mediaAudioSampleBits) {
        this.mediaAudioSampleBits = mediaAudioSampleBits;
    }

    public void setMediaAudioSampleChannels(int mediaAudioSampleChannels) {
        this.mediaAudioSampleChannels = mediaAudioSampleChannels;
    }

    public void setMediaAudioSampleRate(int mediaAudioSampleRate) {
        this.mediaAudioSampleRate = mediaAudioSampleRate;
    }

    /**
     * Sets only these four fields; GOP size, rotation and color format keep whatever their own
     * setters last stored.
     */
    public void setVideoInfo(int mediaVideoWidth, int mediaVideoHeight, int mediaVideoFps, int mediaVideoBitrate) {
        this.mediaVideoWidth = mediaVideoWidth;
        this.mediaVideoHeight = mediaVideoHeight;
        this.mediaVideoFps = mediaVideoFps;
        this.mediaVideoBitrate = mediaVideoBitrate;
    }

    /**
     * Sample bits is not part of this group and must be set through setMediaAudioSampleBits.
     */
    public void setAudioInfo(int mediaAudioSampleRate, int mediaAudioSampleChannels, int mediaAudioBitrate) {
        this.mediaAudioSampleRate = mediaAudioSampleRate;
        this.mediaAudioSampleChannels = mediaAudioSampleChannels;
        this.mediaAudioBitrate = mediaAudioBitrate;
    }


    /**
     * The boolean result is left to each subclass to define.
     */
    public abstract boolean startEncoding();

    public abstract void stopEncoding();

    /**
     * Takes one video packet; subclasses decide how it reaches mediaPacketDataOutter.
     */
    public abstract void putVideoData(PacketData packetData);

    public abstract void putAudioData(PacketData packetData);
}
