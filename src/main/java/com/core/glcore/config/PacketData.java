/*
 * Pairs a packet's bytes with a MediaCodec.BufferInfo that lives as long as the packet and is
 * overwritten by each setBuffInfo.
 */
package com.core.glcore.config;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One media packet: its bytes and their codec buffer info (size, offset, time, flags).
 */
public class PacketData {
    private ByteBuffer frameBuffer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public PacketData(ByteBuffer buffer) {
        frameBuffer = buffer;
    }

    /**
     * A heap buffer of the given capacity, so array() works on it.
     */
    public PacketData(int length) {
        frameBuffer = ByteBuffer.allocate(length);
    }

    /**
     * Returns the buffer itself, so callers share its position and limit.
     */
    public ByteBuffer getFrameBuffer() {
        return frameBuffer;
    }

    public void setFrameBuffer(ByteBuffer buffer) {
        frameBuffer = buffer;
    }

    public MediaCodec.BufferInfo getFrameBufferInfo() {
        return bufferInfo;
    }

    /**
     * Takes size before offset, the reverse of BufferInfo.set, which receives them as set(offset,
     * size, presentationTimeUs, flags).
     */
    public void setBuffInfo(int size, int offset, int flags, long presentationTimeUs, int reserved) {
        bufferInfo.set(offset, size, presentationTimeUs, flags);
    }
}
