/*
 * Runs the whole splice on its own thread, copying compressed samples straight from MediaExtractor
 * to MediaMuxer. setSplicingMediaList must succeed, and any listener be set, before
 * startMediaSplicing, since run reads mFiles and mListener on the new thread. run adds one muxer
 * track per audio or video format of the first file. It then calls copyTrack for each file and
 * each kept mime, with every write shifted by the running offset. Progress is reported after each
 * file, and onProcessFinished runs once at the end whether the splice succeeded or failed.
 */
package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions.OnProcessProgressListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins MP4 files one after another into one file without encoding again: the tracks of the first
 * file are kept, and each file's samples follow the previous file's with their times moved on by
 * its duration.
 */
public class MediaSplicingThread extends Thread {
    private static final String TAG = "MediaSplicingThread";
    private List<String> mFiles;
    private String mOutPath;
    private OnProcessProgressListener mListener;

    public MediaSplicingThread() {
        super("MediaSplicingThread");
    }

    /**
     * Returns false and keeps the previous list on null or empty files or a null outPath; the list
     * is copied, so later changes by the caller do not reach the running thread.
     */
    public boolean setSplicingMediaList(List<String> files, String outPath) {
        if (files == null || files.isEmpty() || outPath == null) {
            return false;
        }
        mFiles = new ArrayList<>(files);
        mOutPath = outPath;
        return true;
    }

    public void setProcessListener(OnProcessProgressListener listener) {
        mListener = listener;
    }

    /**
     * This is Thread.start, so a second call throws IllegalThreadStateException and a new splice
     * needs a new instance.
     */
    public void startMediaSplicing() {
        start();
    }

    @Override
    public void run() {
        MediaMuxer muxer = null;
        try {
            List<String> mimes = new ArrayList<>();
            List<Integer> outTracks = new ArrayList<>();
            MediaExtractor first = new MediaExtractor();
            first.setDataSource(mFiles.get(0));
            muxer = new MediaMuxer(mOutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // mimes and outTracks stay index-aligned, so mimes.get(t) pairs with muxer track
            // outTracks.get(t).
            for (int i = 0; i < first.getTrackCount(); i++) {
                MediaFormat format = first.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                    mimes.add(mime);
                    outTracks.add(muxer.addTrack(format));
                }
            }
            first.release();
            // Every track must be added, and the orientation hint set, before start; the muxer
            // accepts no new tracks afterwards.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offset = 0;
            for (int f = 0; f < mFiles.size(); f++) {
                long fileEnd = 0;
                for (int t = 0; t < mimes.size(); t++) {
                    // A file lasts as long as its longest track, so the next offset is the largest
                    // end among its tracks; a file with none of the mimes leaves offset unchanged.
                    fileEnd = Math.max(fileEnd, copyTrack(muxer, mFiles.get(f), mimes.get(t), outTracks.get(t), offset, buffer, info));
                }
                offset = fileEnd;
                // With three files the listener sees 0.333, 0.667 and 1.0.
                if (mListener != null) mListener.onProcessProgress((f + 1) * 1.0f / mFiles.size());
            }
            muxer.stop();
        } catch (Exception e) {
            Log4Cam.e(TAG, "splicing failed: " + e);
        } finally {
            if (muxer != null) muxer.release();
        }
        if (mListener != null) mListener.onProcessFinished();
    }

    /**
     * Writes the file's track of that mime moved on by offset; returns where the track ends. An
     * extractor that gives no sample times (all 0) gets them from the frame rate, or for audio from
     * AAC's 1024 samples a frame (raw PCM: from its size).
     */
    private long copyTrack(MediaMuxer muxer, String path, String mime, int outTrack, long offset,
                           ByteBuffer buffer, MediaCodec.BufferInfo info) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (mime.equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) return offset;
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                // The larger buffer is local to this call; the caller's 1 MiB buffer is still used
                // for the next track.
                buffer = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
            boolean video = mime.startsWith("video/");
            // Video without a frame rate is counted at 30 fps; audio must give a sample rate and
            // channel count, or getInteger throws and ends the whole splice in run.
            int rate = video ? (format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30)
                    : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = video ? 1 : format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            boolean countTimes = false;
            long counted = 0;
            long last = -1;
            long step = 0;
            for (int index = 0; ; index++) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) break;
                long time = extractor.getSampleTime();
                // This is checked at the second sample because the first one is rightly at 0; a
                // track with a single sample never switches to counting.
                if (index == 1 && time == 0) countTimes = true;
                long frames = video ? 1 : (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) ? 1024 : size / (2 * channels));
                if (countTimes) {
                    // The time comes from the samples before this one. For example, the second AAC
                    // packet at 44100 Hz gets 1024*1000000/44100 = 23219 us, and video at 30 fps
                    // gets 33333 us per frame.
                    time = counted * 1000000L / rate;
                }
                counted += frames;
                // step is the gap from the previous sample when real times are used, and the
                // nominal span of this sample's frames when counting or for the first sample.
                step = countTimes ? frames * 1000000L / rate : (last >= 0 ? time - last : frames * 1000000L / rate);
                last = time;
                buffer.position(0);
                buffer.limit(size);
                info.set(0, size, offset + time, extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            // The end is the last time plus one step: samples every 33333 us with the last at
            // 9966567 end at 9999900 past the offset. An empty track returns offset.
            return last < 0 ? offset : offset + last + step;
        } finally {
            extractor.release();
        }
    }
}
