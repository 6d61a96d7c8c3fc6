/*
 * Adds a processor to MediaRenderSink while another thread is inside handleAudioFrame. That frame
 * must still finish without error and reach the sink callback with its full size. Held gives the
 * test control: it signals once the frame is inside it, then waits for the test to say the
 * addition is done.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import com.core.glcore.config.PacketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaSinkTest {
    /** Passes frames on; the first one waits up to 300 ms for added. */
    static class Held extends AudioProcessor {
        /**
         * inFrame opens when processing has begun. The test opens added after the second processor
         * has been added.
         */
        final CountDownLatch inFrame = new CountDownLatch(1);
        final CountDownLatch added = new CountDownLatch(1);

        public PacketData processAudioFrame(PacketData in, int size, long pts) {
            inFrame.countDown();
            try {
                // The 300 ms bound lets the frame continue even if added never opens. An interrupt
                // is restored rather than lost.
                added.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return in;
        }

        public void release() {
        }
    }

    @Test(timeout = 10000)
    public void aProcessorAddedDuringAFrameLetsItFinish() throws Exception {
        MediaRenderSink sink = new MediaRenderSink();
        Held held = new Held();
        sink.addAudioPcmProcessor(held);
        AtomicInteger heard = new AtomicInteger();
        // Sums the bytes delivered: 4, from the single 4-byte frame.
        sink.setAudioSinkCallback((buffer, size, pts) -> heard.addAndGet(size));
        // The frame thread stores any failure here, because a throw on that thread would not by
        // itself fail the test.
        Throwable[] failure = new Throwable[1];
        Thread frame = new Thread(() -> {
            try {
                sink.handleAudioFrame(ByteBuffer.allocate(4), 4, 0);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        frame.start();
        // Blocks until the frame is inside the first processor, so the addition below happens
        // mid-frame.
        held.inFrame.await();
        sink.addAudioPcmProcessor(new Held());
        // Only after the addition is the first processor let go, so the frame completes while a
        // processor was added in its middle.
        held.added.countDown();
        frame.join();
        assertNull(failure[0]);
        assertEquals(4, heard.get());
    }
}
