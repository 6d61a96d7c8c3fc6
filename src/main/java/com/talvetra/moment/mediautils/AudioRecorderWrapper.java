package com.talvetra.moment.mediautils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * The microphone: an AudioRecord read on its own thread; while a callback is set, each read frame
 * of bufferSize samples per channel goes to it with its pts (microseconds, monotonic clock).
 */
public class AudioRecorderWrapper {
    private AudioRecord mRecord;
    private int mFrameBytes;
    private volatile boolean mRecording = false;
    private volatile int mLastRead = 0;
    private Thread mReader;
    private volatile OnAudioFrameAvailabel mCallback;

    /**
     * bits is 16 or 8, channels 1 or 2, bufferSize the samples per channel of one frame.
     */
    public boolean openRecorderDevice(int sampleRate, int bits, int channels, int bufferSize) {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        mFrameBytes = Math.max(1, bufferSize) * (channels == 2 ? 2 : 1) * (bits == 8 ? 1 : 2);
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
        if (minSize <= 0) {
            return false;
        }
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, Math.max(minSize, mFrameBytes * 4));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mRecord.release();
            mRecord = null;
            return false;
        }
        return true;
    }

    public void startRecording() {
        if (mRecord == null || mRecording) {
            return;
        }
        mRecord.startRecording();
        mRecording = true;
        mLastRead = 0;
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRecording) {
                    byte[] buffer = new byte[mFrameBytes];
                    long pts = System.nanoTime() / 1000;
                    int read = mRecord.read(buffer, 0, buffer.length);
                    mLastRead = read;
                    if (read < 0) {
                        break;
                    }
                    OnAudioFrameAvailabel callback = mCallback;
                    if (read > 0 && callback != null) {
                        PacketData frame = new PacketData(ByteBuffer.wrap(buffer));
                        frame.setBuffInfo(read, 0, 0, pts, 0);
                        callback.onAudioFrameAvailable(frame);
                    }
                }
            }
        }, "AudioRecorder" + StringUtil.getRandomString());
        mReader.start();
    }

    public void stopRecording() {
        mRecording = false;
        if (mReader != null) {
            try {
                mReader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mReader = null;
        }
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
    }

    public void releaseRecoding() {
        stopRecording();
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }

    /**
     * True while the device is recording and its last read gave no error.
     */
    public boolean checkAudioCaptureStatus() {
        return mRecord != null && mRecording && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && mLastRead >= 0;
    }

    /**
     * A null callback stops the hand-over.
     */
    public void setOnFrameAvailabelCallback(OnAudioFrameAvailabel callback) {
        mCallback = callback;
    }

    /**
     * Receives each frame read from the microphone.
     */
    public interface OnAudioFrameAvailabel {
        void onAudioFrameAvailable(PacketData frame);
    }
}
