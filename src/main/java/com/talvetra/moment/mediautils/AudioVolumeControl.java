/*
 * Scales the loudness of 16-bit little-endian PCM audio frames by a settable ratio.
 * processAudioFrame copies each frame's bytes into a reusable buffer, normalize_mix rescales every
 * sample in place with clamping, and the frame is then pointed at that buffer; release drops both
 * buffers and restores unity gain.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

import java.nio.ByteBuffer;

public class AudioVolumeControl extends AudioProcessor {

    public void AudioVolumeControl() {
    }

    private float mAudioRatio = 1f;

    public void setAudioRatio(float ratio) {
        mAudioRatio = ratio;
    }

    private ByteBuffer mTmpBuffer;
    private byte[] mAudioFrame;

    @Override
    public PacketData processAudioFrame(PacketData audioFrame, int frameSize, long timestamp) {
        // The buffer only grows, so a smaller frame reuses the larger earlier allocation.
        if (mTmpBuffer == null || frameSize > mTmpBuffer.capacity()) {
            mTmpBuffer = ByteBuffer.allocate(frameSize);
        }
        ByteBuffer audioBuffer = audioFrame.getFrameBuffer();
        audioBuffer.position(0);
        audioBuffer.get(mTmpBuffer.array(), 0, frameSize);
        mTmpBuffer.position(0);
        // Scaling happens in place on mTmpBuffer, so the returned reference is not needed.
        normalize_mix(mTmpBuffer, mTmpBuffer.remaining(), mAudioRatio);
        mTmpBuffer.position(0);
        audioFrame.setFrameBuffer(mTmpBuffer);
        return audioFrame;
    }

    @Override
    public void release() {
        mTmpBuffer = null;
        mAudioFrame = null;
        mAudioRatio = 1f;
    }

    private ByteBuffer normalize_mix(ByteBuffer audio_byteBuffer, int len, float ratio) {
        if (audio_byteBuffer == null || len == 0) {
            return null;
        }

        if (mAudioFrame == null || mAudioFrame.length < len) {
            mAudioFrame = new byte[len];
        }

        byte[] audioFrame = mAudioFrame;
        audio_byteBuffer.get(audioFrame, 0, len);

        // Each pass reads one two-byte sample, scales it and clamps it, so sample 20000 at ratio 2
        // gives 40000, stored as 32767 rather than wrapping; with an odd len the last byte is left
        // untouched.
        for (int offset = 0; offset < len / 2; offset++) {
            // 音量设置
            // 提取音频值
            short tmp = (short) ((audioFrame[offset * 2 + 1] << 8 & 0xff00)
                    | (audioFrame[offset * 2] & 0xff));
            // 设置音频量大小
            tmp = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (tmp * ratio)));

            // 结果赋值
            audioFrame[offset * 2 + 1] = (byte) ((tmp >> 8) & 0xff);
            audioFrame[offset * 2] = (byte) (tmp & 0xff);
        }
        audio_byteBuffer.clear();
        audio_byteBuffer.put(audioFrame);
        audio_byteBuffer.rewind();
        return audio_byteBuffer;
    }

}
