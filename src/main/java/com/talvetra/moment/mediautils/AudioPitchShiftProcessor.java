/*
 * Shifts the pitch of a whole audio file once on a background thread, then feeds the result into
 * recorded audio frames one slice at a time. initAudioPitchShift either loads a saved result from
 * tmpLocalDataPath or decodes the file into buffer, runs the pitch shift over all of it in one
 * call, swaps buffer for the output and optionally saves it. processAudioFrame then takes
 * consecutive slices of buffer and mixes them into each frame's 16-bit samples. syncObject keeps
 * release() from freeing the shifter during that call, and reset() rewinds buffer so playback
 * restarts.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.core.glcore.util.FileUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions.DataProcessListener;
import com.talvetra.moment.config.MRecorderActions.OnProcessErrorListener;
import com.talvetra.moment.util.StringUtil;
import com.momoap.pitchshift.Ctrl_Params_Tune;
import com.momoap.pitchshift.PitchShift;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioPitchShiftProcessor extends AudioProcessor {

    /**
     * Reported through onProcessError for any exception raised in the decode-and-shift loop.
     */
    private final int MSG_ERROR_WRITEFILE = -100;
    private final int MSG_ERROR_AUDIODECODER = -101;
    Runnable audioPitchRunable;
    Ctrl_Params_Tune ctrl_params_tune;
    AudioDecoder mDecoder;
    private ByteBuffer mTmpBuffer;
    private ByteBuffer mBgAudio;
    private Thread audioPitchShifThread;
    PitchShift pitchShift;
    boolean needExit = false;
    Object syncObject = new Object();
    DataProcessListener dataProcessListener;
    byte[] mSoundAudio;
    byte[] mFrameAudio;
    String tmpLocalDataPath = null;

    public AudioPitchShiftProcessor() {
        super();
        // A cached result is read straight into this backing array, so at most its capacity in
        // bytes is loaded.
        buffer = ByteBuffer.allocate(5767168);
    }

    public void setProcessProgressListener(DataProcessListener listener) {
        dataProcessListener = listener;
    }

    public void setTmpLocalDataPath(String path) {
        // A null path is ignored, so an earlier path stays in effect.
        if (null != path) {
            tmpLocalDataPath = path;
        }
    }

    public void initAudioPitchShift(final String audioPath, final int pitchType) {
        // Only the first call starts a worker; later calls are ignored, even with a different path
        // or pitchType.
        if (null == audioPitchShifThread) {
            audioPitchShifThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    //use cache
                    if (null != tmpLocalDataPath) {
                        if ((FileUtil.exist(tmpLocalDataPath))) {
                            try {
                                FileInputStream fis = new FileInputStream(tmpLocalDataPath);
                                int readLen = fis.read(buffer.array());
                                fis.close();
                                // An empty cache file, or one that fails to open or read, falls
                                // through to decoding.
                                if (readLen > 0) {
                                    buffer.position(0);
                                    if (null != dataProcessListener) {
                                        dataProcessListener.onProcessProgress(1.f);
                                        dataProcessListener.onProcessFinished();
                                    }
                                    return;
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (null == mDecoder) {
                        mDecoder = new AudioDecoder();
                        mDecoder.setProcessErrorListener(new OnProcessErrorListener() {

                            @Override
                            public void onErrorCallback(int type, int code, String msg) {
                                if (null != dataProcessListener) {
                                    // Every decoder error reaches the listener as code 101,
                                    // whatever its type and code.
                                    dataProcessListener.onProcessError(101, new Exception(msg));
                                }
                            }
                        });

                        // A format set through setAudioInfo is requested from the decoder;
                        // otherwise the decoder's own rate and channel count fill the fields
                        // below.
                        if (mSampleRate > 0 && mSampleChannels > 0) {
                            mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels, mSampleBits);
                        }

                        if (mDecoder.setDataSource(audioPath)) {
                            if (mSampleChannels <= 0) {
                                mSampleChannels = mDecoder.getChannelCount();
                            }
                            if (mSampleRate <= 0) {
                                mSampleRate = mDecoder.getSampRate();
                            }
                            mDecoder.startDecoding();

                            // Parameters are built once from the final rate and channels;
                            // pitchType is used only here.
                            if (null == pitchShift) {
                                pitchShift = PitchShift.getInstance();
                                ctrl_params_tune = new Ctrl_Params_Tune();
                                ctrl_params_tune.nChannels = mSampleChannels;//1 or 2
                                ctrl_params_tune.rate = mSampleRate;//sample rate
                                ctrl_params_tune.pitch = pitchType;
                                pitchShift.pitchInit(ctrl_params_tune);
                            }

                            if (null == audioPitchRunable) {
                                audioPitchRunable = new AudioPitchShiftRunable(AudioPitchShiftProcessor.this);
                                // run() is called directly, so decoding and shifting execute on
                                // this worker thread and it ends when they finish.
                                audioPitchRunable.run();
                            }

                        } else {
                            // A source that cannot be opened ends the thread without notifying the
                            // listener.
                            return;
                        }

                    }
                }
            }, "AudioPitchShift" + StringUtil.getRandomString());
            audioPitchShifThread.start();
        }
    }

    // Mixes two 16-bit little-endian PCM buffers into frame; the frame audio is weighted 0, the sound audio 1.
    private ByteBuffer normalize_mix(ByteBuffer frame, ByteBuffer sound, int length) {
        if (frame == null || sound == null || length == 0) return null;
        if (mFrameAudio == null || mFrameAudio.length < length) {
            mFrameAudio = new byte[length];
        }
        if (mSoundAudio == null || mSoundAudio.length < length) {
            mSoundAudio = new byte[length];
        }
        byte[] frameAudio = mFrameAudio;
        byte[] soundAudio = mSoundAudio;
        frame.get(frameAudio, 0, length);
        sound.get(soundAudio, 0, length);

        // Processes length/2 samples; an odd trailing byte stays unchanged.
        for (int i = 0; i < length / 2; i++) {
            // Builds a little-endian 16-bit sample from the low byte frameAudio[2i] and the high byte
            // frameAudio[2i+1]. For example, bytes 0x34, 0x12 give 0x1234.
            int first = (frameAudio[i * 2 + 1] << 8) & 0xFF00 | (frameAudio[i * 2] & 0xFF);
            first = (short) ((short) first * 0.0f);
            int sec = (soundAudio[i * 2 + 1] << 8) & 0xFF00 | (soundAudio[i * 2] & 0xFF);
            // sec is unsigned, 0 to 65535; the short cast wraps it, e.g. 0xFFFF becomes -1.
            sec = (short) (sec * 1.0f);
            // Because first is always 0, total equals sec and the output is just the sound sample.
            int total = first + sec;

            int result = (short) total;

            // Writes back little-endian, e.g. result -1 gives bytes 0xFF, 0xFF.
            frameAudio[i * 2 + 1] = (byte) ((result >> 8) & 0xFF);
            frameAudio[i * 2] = (byte) (result & 0xFF);

        }
        // clear() makes the put start at index 0, and rewind() lets the caller read from the
        // start.
        frame.clear();

        frame.put(frameAudio);
        frame.rewind();
        return frame;
    }

    // Swapped by the worker thread and read by the frame thread.
    volatile ByteBuffer buffer;

    @Override
    public PacketData processAudioFrame(PacketData data, int frameSize, long nowTime) {

        // Scratch buffers only grow and are reused; mTmpBuffer becomes the returned frame buffer,
        // so it is overwritten on the next call.
        if (null == mTmpBuffer || frameSize > mTmpBuffer.capacity()) {
            mTmpBuffer = ByteBuffer.allocate(frameSize);
        }

        if (null == mBgAudio || frameSize > mBgAudio.capacity()) {
            mBgAudio = ByteBuffer.allocate(frameSize);
        }

        ByteBuffer frameBuffer = data.getFrameBuffer();
        frameBuffer.position(0);
        frameBuffer.get(mTmpBuffer.array(), 0, frameSize);


        // Reading advances buffer's position, so successive frames take successive slices of the
        // processed audio; past its end the slice is silence.
        mBgAudio.clear();
        int sliceLen = Math.min(frameSize, buffer.remaining());
        buffer.get(mBgAudio.array(), 0, sliceLen);
        // E.g. frameSize 4096 with 1000 bytes remaining copies 1000 bytes and zero-fills the other
        // 3096.
        java.util.Arrays.fill(mBgAudio.array(), sliceLen, frameSize, (byte) 0);


        mBgAudio.position(0);
        mTmpBuffer.position(0);
        // The mixed samples land in mTmpBuffer in place.
        normalize_mix(mTmpBuffer, mBgAudio, frameSize);

        data.setFrameBuffer(mTmpBuffer);
        return data;
    }

    @Override
    public void release() {
        // Nulling pitchShift makes the worker skip processing, needExit stops its loop, and taking
        // the lock keeps pitchRelease from running during pitchProcess.
        pitchShift = null;
        needExit = true;
        synchronized (syncObject) {
            PitchShift.pitchRelease();
        }


    }


    class AudioPitchShiftRunable implements Runnable {

        final AudioPitchShiftProcessor processor;

        AudioPitchShiftRunable(AudioPitchShiftProcessor mAudioPitchShiftProcessor) {
            processor = mAudioPitchShiftProcessor;
        }


        @Override
        public void run() {
            int get_size = 0;  //读取的size
            int len = 0;
            // Decoded bytes are written into buffer's backing storage in place.
            processor.buffer.position(0);
            do {
                if (needExit) {
                    break;
                }
                try {

                    // get_size is both the write offset and the running byte count; a return of 0
                    // is taken as the end of decoding.
                    len = mDecoder.readSampleDataByLen(processor.buffer, 1024, get_size);
                    if (len == 0) {

                        int[] sampleLen = new int[1];
                        byte[] temp = new byte[get_size];
                        if (pitchShift != null) {
                            Log4Cam.e("buffer size is " + get_size);
                            synchronized (syncObject) {
                                // Passes half the byte count, the number of 16-bit values, and
                                // receives the output in temp of the same byte size.
                                pitchShift.pitchProcess(buffer.array(), get_size / 2, ctrl_params_tune, temp, sampleLen);
                                // Swapping under the lock hands the frame thread a buffer whose
                                // remaining bytes equal the processed length.
                                buffer = ByteBuffer.wrap(temp);
                                buffer.position(0);
                                syncObject.notifyAll();
                            }

                            if (needExit) {
                                break;
                            }
                            // The whole processed array is saved so the next run can skip
                            // decoding.
                            if (null != tmpLocalDataPath) {
                                FileOutputStream out = new FileOutputStream(tmpLocalDataPath);
                                out.write(buffer.array());
                                out.close();
                            }
                            break;
                        }
                        // With pitchShift null after release, the loop goes back to the needExit
                        // check and exits.
                        continue;
                    }
                    get_size += len;
                } catch (Exception e) {
                    // Without a listener the exception is dropped and the loop reads again at the
                    // same offset.
                    if (null != dataProcessListener) {
                        dataProcessListener.onProcessError(MSG_ERROR_WRITEFILE, e);
                        return;
                    }
                }

            } while (true);

            // Also reached after a needExit break, so a released run still reports completion.
            if (null != dataProcessListener) {
                dataProcessListener.onProcessProgress(1.f);
                dataProcessListener.onProcessFinished();
            }


        }

    }

    @Override
    public boolean reset() {
        if (null != buffer) {
            // Rewinding makes the next frames replay the processed audio from its start.
            buffer.position(0);
        }
        return super.reset();
    }
}
