package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The software encoder, handed on to jcodec's pure-Java H.264 encoder and MP4 writer: RGBA frames
 * in, progress out as a percentage of the duration. jcodec's encoder takes no sound, so the PCM put
 * in is not written; the rate control and CRF settings are taken but jcodec picks its own.
 */
public class MediaEncoderSoftWrapper extends BasicMediaEncoderWrapper {
    private SequenceEncoder mEncoder;
    private volatile boolean mExit = false;
    private long mDurationUs = 0;

    public MediaEncoderSoftWrapper() {
        super();
    }

    public void setExitFlag(boolean exit) {
        mExit = exit;
    }

    public void setMediaDuration(long durationUs) {
        mDurationUs = durationUs;
    }

    public void setMediaVideoCrfLevel(int crf) {
    }

    public void setMediaVideoRcMethod(int rcMethod) {
    }

    @Override
    public synchronized boolean startEncoding() {
        if (mOutputFilePath == null || mediaVideoWidth <= 0 || mediaVideoHeight <= 0) {
            return false;
        }
        try {
            mEncoder = SequenceEncoder.createSequenceEncoder(new File(mOutputFilePath), mediaVideoFps > 0 ? mediaVideoFps : 25);
            mExit = false;
            return true;
        } catch (IOException e) {
            error(e);
            return false;
        }
    }

    @Override
    public synchronized void stopEncoding() {
        if (mEncoder != null) {
            try {
                mEncoder.finish();
            } catch (IOException e) {
                error(e);
            }
            mEncoder = null;
        }
    }

    /**
     * One RGBA frame of the video size (its pts in the buffer info gives the progress).
     */
    @Override
    public synchronized void putVideoData(PacketData packetData) {
        if (mEncoder == null || mExit || packetData == null) {
            return;
        }
        int w = mediaVideoWidth & ~1;
        int h = mediaVideoHeight & ~1;
        ByteBuffer rgba = packetData.getFrameBuffer();
        if (rgba.capacity() < mediaVideoWidth * mediaVideoHeight * 4) {
            return;
        }
        Picture picture = Picture.create(w, h, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int src = (y * mediaVideoWidth + x) * 4;
                int dst = (y * w + x) * 3;
                rgb[dst] = (byte) ((rgba.get(src) & 0xff) - 128);
                rgb[dst + 1] = (byte) ((rgba.get(src + 1) & 0xff) - 128);
                rgb[dst + 2] = (byte) ((rgba.get(src + 2) & 0xff) - 128);
            }
        }
        try {
            mEncoder.encodeNativeFrame(picture);
        } catch (IOException e) {
            error(e);
            return;
        }
        if (mediaEncoderProgressListener != null && mDurationUs > 0) {
            long pts = packetData.getFrameBufferInfo().presentationTimeUs;
            mediaEncoderProgressListener.onUpdateProgress((int) Math.min(100, pts * 100 / mDurationUs));
        }
    }

    @Override
    public void putAudioData(PacketData packetData) {
    }

    private void error(Exception e) {
        if (mediaEncoderErrorListener != null) {
            mediaEncoderErrorListener.onError(-1, 1, e.toString());
        }
    }
}
