/*
 * Feeds PCM packets through the volume, mixer, scale and pitch-shift processors and reads the
 * samples back with the MediaTestSupport helpers. The mixer and pitch tests first install
 * pass-through codecs and register made files, so a background or voice file decodes to exactly
 * the PCM it was made from. All audio is 16-bit mono at RATE.
 */
package com.talvetra.moment.mediautils;

import static com.talvetra.moment.mediautils.MediaTestSupport.*;
import static org.junit.Assert.*;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessorsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Wraps the bytes with the whole array as the size and the given presentation time; offset and
     * flags are 0.
     */
    private static PacketData packet(byte[] pcm, long pts) {
        PacketData d = new PacketData(ByteBuffer.wrap(pcm));
        d.setBuffInfo(pcm.length, 0, 0, pts, 0);
        return d;
    }

    @Test
    public void volumeScalesAndClips() {
        AudioVolumeControl volume = new AudioVolumeControl();
        volume.setAudioRatio(2f);
        // Doubling gives 2000, 40000 and -40000. The last two lie outside 16-bit range and are
        // clipped to 32767 and -32768.
        PacketData out = volume.processAudioFrame(packet(pcm((short) 1000, (short) 20000, (short) -20000), 0), 6, 0);
        assertArrayEquals(new short[]{2000, 32767, -32768}, samples(out.getFrameBuffer(), 6));
    }

    @Test
    public void mixerAddsBackgroundAtItsVolumeAndClips() throws Exception {
        installCodecs();
        String bg = audioFile(dir.getRoot(), "bg.m4a", constant(2000, RATE));
        AudioMixerProcessor mixer = new AudioMixerProcessor();
        mixer.setAudioInfo(RATE, 16, 1);
        assertTrue(mixer.prepare(bg, 0, 0));
        // Worked: 1000 * 1.8 + 2000 * 0.5 = 2800; 20000 * 1.8 + 1000 = 37000 clips to 32767;
        // -36000 + 1000 = -35000 clips to -32768.
        mixer.setMixRaio(1.8f, 0.5f);
        // Silence until the background decoder has started, as on a device.
        long until = System.currentTimeMillis() + 20000;
        // Sends one silent sample until the mixed output turns nonzero, meaning background samples
        // have begun to arrive. The test fails if that takes over 20 s.
        while (samples(mixer.processAudioFrame(packet(new byte[2], 0), 2, 0).getFrameBuffer(), 2)[0] == 0) {
            assertTrue(System.currentTimeMillis() < until);
        }
        PacketData out = mixer.processAudioFrame(packet(pcm((short) 1000, (short) 20000, (short) -20000), 0), 6, 0);
        assertArrayEquals(new short[]{2800, 32767, -32768}, samples(out.getFrameBuffer(), 6));
        mixer.release();
    }

    @Test
    public void mixerPreparedWithAPathResetsAndPreparesAgainAfterRelease() throws Exception {
        installCodecs();
        String bg = audioFile(dir.getRoot(), "bg.m4a", constant(2000, RATE));
        AudioMixerProcessor mixer = new AudioMixerProcessor();
        mixer.setAudioInfo(RATE, 16, 1);
        // Uses the path-only prepare. reset must succeed, and a released mixer must prepare again.
        assertTrue(mixer.prepare(bg));
        assertTrue(mixer.reset());
        mixer.release();
        assertTrue(mixer.prepare(bg));
        mixer.release();
    }

    @Test
    public void scaleProcessorStretchesAndShrinksByRange() {
        AudioScaleProcessor scale = new AudioScaleProcessor();
        scale.setAudioInfo(RATE, 16, 1);
        scale.prepare();
        // The frame at 50000 us is expected to come out doubled and the one at 150000 us halved,
        // matching the factors 2 and 0.5 of the two ranges.
        scale.setSpeedControlList(Arrays.asList(new TimeRangeScale(0, 100, 2f), new TimeRangeScale(101, 200, 0.5f)));
        // 441 samples of a 441 Hz sine at amplitude 10000: 10 ms, 882 bytes.
        byte[] frame = sine(441, 10000, 441);
        PacketData slow = scale.processAudioFrame(packet(frame, 50000), frame.length, 50000);
        // Factor 2 turns 882 bytes into 1764, and this first output is stamped 0, not the input's
        // 50000.
        assertEquals(2 * frame.length, slow.getFrameBufferInfo().size);
        assertEquals(0, slow.getFrameBufferInfo().presentationTimeUs);
        short[] s = samples(slow.getFrameBuffer(), slow.getFrameBufferInfo().size);
        // The sign-change count must match the input's within 1, so the stretch keeps the pitch
        // instead of lowering it.
        assertEquals(zeroCrossings(samples(ByteBuffer.wrap(frame), frame.length), 0, 441), zeroCrossings(s, 0, s.length), 1);
        PacketData fast = scale.processAudioFrame(packet(frame, 150000), frame.length, 150000);
        // Half of 882 bytes is 441, given out as 442 bytes: 221 whole samples.
        assertEquals(442, fast.getFrameBufferInfo().size);
        // Output time follows the samples given out: 882 samples = 20 ms.
        assertEquals(20000, fast.getFrameBufferInfo().presentationTimeUs, 1);
    }

    @Test
    public void pitchProcessorShiftsBySemitonesToTheEnd() throws Exception {
        installCodecs();
        // Half a second of samples: 22050.
        int frames = RATE / 2;
        String voice = audioFile(dir.getRoot(), "voice.m4a", sine(441, 8000, frames));
        AudioPitchShiftProcessor pitch = new AudioPitchShiftProcessor();
        pitch.setAudioInfo(RATE, 16, 1);
        CountDownLatch done = new CountDownLatch(1);
        pitch.setProcessProgressListener(new MRecorderActions.DataProcessListener() {
            public void onProcessProgress(float progress) {
            }

            public void onProcessFinished() {
                done.countDown();
            }

            public void onProcessError(int type, Exception e) {
            }
        });
        // 12 semitones is one octave. Processing runs in the background, and onProcessFinished
        // opens the latch awaited next.
        pitch.initAudioPitchShift(voice, 12);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The voice plus 4410 more samples. 22050 + 4410 = 26460 is exactly 12 calls of 2205
        // samples (4410 bytes) each, so the buffer fills with no partial copy.
        short[] out = new short[frames + 4410];
        for (int off = 0; off < out.length; off += 2205) {
            PacketData p = pitch.processAudioFrame(packet(new byte[4410], 0), 4410, 0);
            System.arraycopy(samples(p.getFrameBuffer(), 4410), 0, out, off, 2205);
        }
        // One octave up: 882 Hz, 1764 zero crossings a second.
        assertEquals(1764 * 0.4, zeroCrossings(out, RATE / 20, RATE * 9 / 20), 30);
        // Everything past the voice's length must be silence.
        for (int i = frames; i < out.length; i++) assertEquals(0, out[i]);
        pitch.release();
    }
}
