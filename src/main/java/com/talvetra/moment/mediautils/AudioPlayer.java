/*
 * Pushes PCM packets through a list of AudioProcessor steps and then into the streaming AudioTrack
 * that prepare creates. writeAudio is the producer call: it runs the processors under the list's
 * lock, blocks while paused, writes the data, and estimates the pts being heard from the frames
 * written minus the track's play head. pause, resume, reset and release can come from other
 * threads. mPauseLock is how pause blocks the writer and how resume and release wake it.
 */
package com.talvetra.moment.mediautils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.core.glcore.config.PacketData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays PCM through an AudioTrack after a chain of audio processors, and reports the pts of the
 * sound now coming out of the track.
 */
public class AudioPlayer {

    public interface AudioPlayingPtsCallbackListener {
        void onAudioPlayingPosition(long pts);
    }

    private AudioTrack mTrack;
    /**
     * Bytes per frame (channels times sample size), set by prepare and used to turn byte counts
     * into frames.
     */
    private int mFrameBytes = 2;
    private int mSampleRate = 44100;
    private final List<AudioProcessor> mProcessors = new ArrayList<>();
    private AudioPlayingPtsCallbackListener mListener;
    private final Object mPauseLock = new Object();
    private volatile boolean mPaused = false;
    private volatile boolean mReleased = false;
    /**
     * Frames written since the last reset, compared with the play head to find what is still
     * queued.
     */
    private long mFramesWritten = 0;
    /**
     * Play head read at the last reset and subtracted, so the head and mFramesWritten count from
     * the same point.
     */
    private long mHeadBase = 0;

    public void setAudioPlayingPtsCallbackListener(AudioPlayingPtsCallbackListener listener) {
        mListener = listener;
    }

    public boolean prepare(int sampleRate, int bits, int channels) {
        // Any channel count other than 2 plays as mono, and any bit depth other than 8 plays as
        // 16-bit.
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        if (minSize <= 0) {
            return false;
        }
        try {
            // Stream mode on the music stream with twice the minimum buffer; play starts at once,
            // so written data sounds without a further call.
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, minSize * 2, AudioTrack.MODE_STREAM);
            if (mTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                mTrack.release();
                mTrack = null;
                return false;
            }
            mTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mSampleRate = sampleRate;
        // For example, stereo 16-bit gives 4 bytes per frame; a channel count of 0 still counts as
        // 1.
        mFrameBytes = Math.max(1, channels) * (bits == 8 ? 1 : 2);
        return true;
    }

    public void addAudioProcessor(AudioProcessor processor) {
        if (processor != null) {
            synchronized (mProcessors) {
                mProcessors.add(processor);
            }
        }
    }

    public void addAudioProcessList(List<AudioProcessor> list) {
        synchronized (mProcessors) {
            // Replaces the whole chain, whereas addAudioProcessor appends to it.
            mProcessors.clear();
            if (list != null) mProcessors.addAll(list);
        }
    }

    /**
     * Runs the chain (a null result drops the frame), writes the sound, blocking while paused,
     * and reports the playing pts.
     */
    public void writeAudio(PacketData data) {
        synchronized (mProcessors) {
            for (AudioProcessor processor : mProcessors) {
                // Each processor receives the previous one's output along with that packet's own
                // size and pts.
                data = processor.processAudioFrame(data, data.getFrameBufferInfo().size, data.getFrameBufferInfo().presentationTimeUs);
                if (data == null) return;
            }
        }
        synchronized (mPauseLock) {
            // Blocks the writer in 20 ms steps until resume or release.
            while (mPaused && !mReleased) {
                try {
                    mPauseLock.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        AudioTrack track = mTrack;
        // Reads the track into a local once, because release may null the field meanwhile.
        if (track == null || mReleased) {
            return;
        }
        int size = data.getFrameBufferInfo().size;
        long pts = data.getFrameBufferInfo().presentationTimeUs;
        ByteBuffer buffer = data.getFrameBuffer();
        byte[] bytes = new byte[size];
        // Copies from position 0 and restores position 0 afterwards, leaving the packet's buffer
        // positioned as before.
        buffer.position(0);
        buffer.get(bytes, 0, size);
        buffer.position(0);
        int written = track.write(bytes, 0, size);
        if (written <= 0) {
            return;
        }
        // Counts only the bytes the track accepted.
        mFramesWritten += written / mFrameBytes;
        // What was written but not yet played is still ahead of the pts being heard.
        long pending = mFramesWritten - (track.getPlaybackHeadPosition() - mHeadBase);
        long playing = pts + (written / mFrameBytes - Math.max(0, pending)) * 1000000L / mSampleRate;
        if (mListener != null) {
            mListener.onAudioPlayingPosition(playing);
        }
    }

    public void pause() {
        // Set before pausing the track, so the writer blocks on its next packet.
        mPaused = true;
        if (mTrack != null) mTrack.pause();
    }

    public void resume() {
        // Restarts the track before waking the writer, so its next data plays at once.
        if (mTrack != null) mTrack.play();
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Drops what is queued in the track; the play state stays as it was.
     */
    public void reset() {
        AudioTrack track = mTrack;
        if (track == null) return;
        // Records the play state first, because flush acts only on a paused or stopped track.
        boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        track.pause();
        track.flush();
        // Makes the head position at this moment the new base and restarts the written count, so
        // the pending frames start at 0.
        mHeadBase = track.getPlaybackHeadPosition();
        mFramesWritten = 0;
        if (playing) track.play();
    }

    public void release() {
        // Set first, so a writer blocked in the pause wait, or about to write, returns instead.
        mReleased = true;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
        AudioTrack track = mTrack;
        mTrack = null;
        if (track != null) {
            try {
                // stop can throw IllegalStateException depending on the track's state; it is
                // ignored so the track is still released.
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
        }
    }
}
