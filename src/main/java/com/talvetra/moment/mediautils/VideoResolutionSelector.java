/*
 * Keeps the tier in mStrategy, loaded as a single byte from a file at construction and rewritten
 * by decideResolutionStrategy. An absent, empty or unreadable file leaves -1, meaning no tier is
 * fixed; read returns -1 at end of file, so an empty file also gives -1.
 */
package com.talvetra.moment.mediautils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recording resolution tier (0 = low, 1 = 720p, 2 = 1080p) this device is held to. A tier is
 * fixed by decideResolutionStrategy from a video the device recorded, and kept in saveDir.
 */
public class VideoResolutionSelector {
    private static final String FILE_NAME = "video_resolution_strategy";
    private final File mStore;
    private int mStrategy = -1;

    public VideoResolutionSelector(String saveDir, Context context) {
        // With a null saveDir the tier is never loaded or stored and lasts only as long as this
        // object.
        mStore = saveDir == null ? null : new File(saveDir, FILE_NAME);
        if (mStore != null && mStore.exists()) {
            try (FileInputStream in = new FileInputStream(mStore)) {
                mStrategy = in.read();
            } catch (IOException e) {
                mStrategy = -1;
            }
        }
    }

    /**
     * The fixed tier, or -1 when none is fixed yet.
     */
    public int selectVideoResolution() {
        return mStrategy;
    }

    /**
     * The GPU is not rated here: -1.
     */
    public int getResolutionGpu() {
        return -1;
    }

    public int VideoResolutionForGreaterKitKat() {
        // Falls back to the top tier, 2, while no tier is fixed.
        return mStrategy >= 0 ? mStrategy : 2;
    }

    public boolean isEnableFaceBeauty() {
        return true;
    }

    public int getFixedResolutionStrategy() {
        return mStrategy;
    }

    /**
     * Fixes the tier from the size of the video track of videoFile.
     */
    public void decideResolutionStrategy(String videoFile) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoFile);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    // The shorter side makes portrait and landscape rate alike: 1080x1920 gives
                    // 1080 and tier 2, 1280x720 gives 1, and 640x480 gives 0.
                    int shortSide = Math.min(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                    mStrategy = shortSide >= 1080 ? 2 : shortSide >= 720 ? 1 : 0;
                    // Only the first video track counts; a file without one leaves mStrategy as it
                    // was.
                    break;
                }
            }
        } finally {
            extractor.release();
        }
        if (mStrategy >= 0 && mStore != null) {
            try (FileOutputStream out = new FileOutputStream(mStore)) {
                // write(int) stores the low byte, which holds 0 to 2 exactly and is read back by
                // the constructor.
                out.write(mStrategy);
            }
        }
    }
}
