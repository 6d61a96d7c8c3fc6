/*
 * Mixes a decoded background audio track into each captured 16-bit PCM frame: it scales the frame
 * by mSrcRatio and the track by mBgAudioRatio, then clips the sum. A prepare method sets the
 * decoder to the processor's sample format with looping, optionally limited to a start/end range,
 * and starts it. processAudioFrame then copies the frame into a scratch buffer, pulls the same
 * byte count from the decoder, mixes the two in place and puts the result back into the packet.
 * Decoder setup and teardown are serialized on mSync, while frame processing, release and reset
 * lock the processor itself.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.core.glcore.util.Log4Cam;

import java.nio.ByteBuffer;

/**
 * The output format comes from mSampleRate, mSampleChannels and mSampleBits inherited from
 * AudioProcessor. prepare passes them to the decoder so the decoded bytes match the frame layout.
 */
public class AudioMixerProcessor extends AudioProcessor {

    private String TAG = "AudioMixerProcessor";
    private ByteBuffer mTmpBuffer;

    /**
     * Gains applied to each sample before summing. With the defaults, a frame sample of 1000 and a
     * background sample of 2000 mix to 1800 + 800 = 2600.
     */
    private float mSrcRatio = 1.8f;
    private float mBgAudioRatio = 0.4f;
    private Object mSync = new Object();
    private AudioDecoder mDecoder;
    /**
     * Holds the decoded background bytes for one frame. It is grown only when a larger frame
     * arrives, and a fresh allocation starts as silence.
     */
    private ByteBuffer mBgAudio;
    private String mPath;
    /**
     * The range of the last prepare, replayed by reset. Both stay 0 after the path-only prepare.
     */
    private long mStart = 0, mEnd = 0;

    public AudioMixerProcessor() {
        super();
        mDecoder = new AudioDecoder();
    }


    public boolean prepare(String path) {
        synchronized (mSync) {
            // Kept for reset, which prepares the whole file again (range 0, 0).
            mPath = path;
            mStart = 0;
            mEnd = 0;
            if(mDecoder == null){
                mDecoder = new AudioDecoder();
            }
            mDecoder.setDecoderCycleMode(true);
            mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels,mSampleBits);

            // If the source can't be opened, decoding isn't started and false is returned. mPath
            // is already stored, so a later reset retries the same file.
            boolean ret = mDecoder.setDataSource(path);
            if (ret) {
                mDecoder.startDecoding();
            }
            return ret;
        }
    }



    public boolean prepare(String path,long start,long end) {
        synchronized (mSync) {
            mPath = path;
            mStart = start;
            mEnd = end;
            if(mDecoder == null){
                mDecoder = new AudioDecoder();
            }
            // The second argument is a length, not an end: start 2000 and end 5000 pass 2000 and
            // 3000.
            mDecoder.setDecoderDuration(start,end-start);
            mDecoder.setDecoderCycleMode(true);
            mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels,mSampleBits);
            boolean ret = mDecoder.setDataSource(path);
            if (ret) {
                mDecoder.startDecoding();
            }
            return ret;
        }
    }

    private void alsa_mix_16(short me, short bg, short mode){
        int result = me;
        if(mode == 0){
            result += bg-me;
        }
        else{
            result += bg;
        }

        if(result > Short.MAX_VALUE){
            result = Short.MAX_VALUE;
        }
        else if(result < Short.MIN_VALUE){
            result = Short.MIN_VALUE;
        }
    }

    // 将小端字节数据转换为short数组
    private short[] byteToShortArray(byte[] bytes, int bytesLen) {
        short[] shortarray = new short[bytesLen];
        for (int i = 0; i < shortarray.length; i++) {
            shortarray[i] = (short) ((bytes[i * 2] & 0xFF) | ((bytes[i * 2 + 1] & 0xFF) << 8));
        }
        return shortarray;
    }

    // 最后mix完成后，再转回去
    @SuppressWarnings("unused")
    private byte[] shortToByteArray(short paramShort) {
        byte[] arrayOfByte = new byte[2];
        for (int i = 0; i < arrayOfByte.length; i++) {
            arrayOfByte[i] = (byte) (paramShort >>> (arrayOfByte.length - 2 + i) * 8 & 0xFF);
        }
        return arrayOfByte;
    }

    /**
     * Scratch arrays for the ByteBuffer mix, reused across frames and only ever grown, so a
     * smaller frame uses just the first length bytes.
     */
    byte[] mFrameAudio;
    byte[] mSoundAudio;


    // 将本地的声音和 录制的声音混合
    private ByteBuffer normalize_mix(byte[] frame, byte[] sound, int length){
        if(frame == null || sound == null || length == 0){
            return null;
        }
        ByteBuffer bb= ByteBuffer.allocate(length);
        bb.clear();
        short frameSample = 0;
        short audioSample = 0;
        Log4Cam.e("AudioProcess", "normalize_mix:");
        for (int i=0; i < length/2; ++i) {
            frameSample = (short) ((short) ( (short) (frame[i*2+1]<<8) & 0xff00 | (short)frame[i*2] & 0xff ) * mSrcRatio);
            audioSample = (short) ((short) ( (short) (sound[i*2+1]<<8) &0xff00 |(short)sound[i*2] & 0xff ) * mBgAudioRatio);
            short out = (short)(frameSample + audioSample);
            frame[i*2+1] = (byte) ((out>>8) & 0xff);
            frame[i*2] = (byte) ( out & 0xff );
        }
        bb.put(frame);
        bb.rewind();
        return bb;
    }

     /**
      * Reads length bytes from each buffer's current position and mixes them sample by sample into
      * the frame bytes. It writes them back into frame from index 0 and returns frame rewound. An
      * odd trailing byte is not mixed and is copied back unchanged.
      */
     private ByteBuffer normalize_mix(ByteBuffer frame, ByteBuffer sound, int length){
            if(frame == null || sound == null || length == 0){
                     return null;
                }
            if(mFrameAudio == null || mFrameAudio.length<length){
                     mFrameAudio = new byte[length];
                }
            if(mSoundAudio == null || mSoundAudio.length<length){
                     mSoundAudio = new byte[length];
                }
            byte[] frameAudio = mFrameAudio;
            short frameSample = 0;
            byte[] soundAudio = mSoundAudio;
            short audioSample = 0;

        frame.get(frameAudio, 0, length);
        sound.get(soundAudio, 0, length);

                for (int i=0; i < length/2; ++i) {
                    // Each 16-bit sample is little-endian, low byte first, and is scaled by its
                    // ratio. Out-of-range sums are clipped: a sample of 20000 at the default 1.8
                    // gives 36000, which ends up as 32767.
                    int mixed = (int) ((short) ( (short) (frameAudio[i*2+1]<<8) & 0xff00 | (short)frameAudio[i*2] & 0xff ) * mSrcRatio)
                            + (int) ((short) ( (short) (soundAudio[i*2+1]<<8) &0xff00 |(short)soundAudio[i*2] & 0xff ) * mBgAudioRatio);
                    short out = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                    frameAudio[i*2+1] = (byte) ((out>>8) & 0xff);
                    frameAudio[i*2] = (byte) ( out & 0xff );
                }
        // clear resets the position so the put overwrites from index 0, and rewind lets the caller
        // read from the start.
        frame.clear();
        frame.put(frameAudio);
        frame.rewind();

         return frame;
     }


    @Override
    public synchronized PacketData processAudioFrame(PacketData audioFrame, int size, long presentationTime) {
        // Both buffers grow only when size exceeds their capacity, so a steady frame size
        // allocates once.
        if (mTmpBuffer == null || size > mTmpBuffer.capacity()) {
            mTmpBuffer = ByteBuffer.allocate(size );
        }
        if(mBgAudio==null||size>mBgAudio.capacity()){
            mBgAudio = ByteBuffer.allocate(size);
        }
        // 将PacketData中的ByteBuffer数据读取到mTmpBuffer中，待与解码出的背景音频数据混合
        ByteBuffer frameBuffer = audioFrame.getFrameBuffer();
        // Reading from 0 copies the first size bytes wherever the frame buffer's position was.
        // array() works because allocate gives a heap buffer.
        frameBuffer.position(0);
        frameBuffer.get(mTmpBuffer.array(), 0, size);

        // After release the decoder is null, so mBgAudio keeps whatever was decoded earlier, or
        // zeros if newly allocated, and that is still mixed in.
        if(mDecoder != null) {
            //读出音频文件的数据，解码器为循环模式，到尾部会重新读取
            mDecoder.readSampleData(mBgAudio, size);
        }
        // Positions go back to 0 because normalize_mix reads from each buffer's current position.
        mBgAudio.position(0);
        mTmpBuffer.position(0);
        normalize_mix(mTmpBuffer, mBgAudio, size);

        // The packet now holds the processor's own mTmpBuffer, so its contents are overwritten by
        // the next call.
        audioFrame.setFrameBuffer(mTmpBuffer);
        return audioFrame;    	
    }



    /**
     * A ratio of 1.0 leaves a stream unscaled and 0 silences it.
     */
    public void setMixRaio(float srcRatio ,float musicRatio){
        mSrcRatio = srcRatio;
        mBgAudioRatio = musicRatio;
    }
    public void setSrcRatio(float srcRatio){
        mSrcRatio = srcRatio;
    }
    public void setMusicRatio(float musicRatio){
        mBgAudioRatio = musicRatio;
    }

    @Override
    public synchronized void release() {
        // Also locks mSync, so release waits for a prepare running on another thread to finish.
        synchronized (mSync){
            if(mDecoder!=null){
                mDecoder.release();
                mDecoder = null;
            }
        }
    }


    /**
     * This reuses the path stored by the last prepare, which creates a new decoder because
     * release nulls it.
     */
    public boolean updateRange(long start, long end){
        // Not synchronized itself, so release and prepare each take their locks separately.
        release();
        return prepare(mPath,start,end);
    }

    @Override
    public synchronized boolean reset() {
        // Always goes through the ranged prepare. After the path-only prepare it therefore calls
        // setDecoderDuration(0, 0), where the first prepare set no duration.
        release();
        return prepare(mPath,mStart,mEnd);
    }
}
