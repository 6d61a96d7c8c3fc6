/*
 * Builds the fake media used by the mediautils tests. It installs codecs that copy input to
 * output, makes PCM signals as little-endian 16-bit bytes, and reads them back as shorts. It
 * estimates frequency by counting sign changes and registers made audio files with the extractor.
 * Tests that decode or encode call installCodecs before creating any processor, so the
 * pass-through codecs are in place when one is looked up.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.nio.ByteBuffer;

/**
 * The device for media tests: made files are registered with Robolectric's extractor, and the
 * "AAC" and "AVC" codecs pass their bytes through, so a made file's samples are raw PCM / frames.
 * A video frame decoded to a surface reaches its SurfaceTexture a moment later.
 */
public final class MediaTestSupport {
    public static final int RATE = 44100;

    private MediaTestSupport() {
    }

    /**
     * One scheduler thread, shared by all tests, delivers frame-available events apart from the
     * codec's own thread.
     */
    private static final ScheduledExecutorService GPU = Executors.newSingleThreadScheduledExecutor();

    public static void installCodecs() {
        // 4096-byte input and output buffers. The lambda copies input to output unchanged, so
        // encoded and decoded bytes both equal the raw bytes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        // The AVC decoder also remembers the SurfaceTexture behind the surface it is configured
        // with, so decoded frames can be signalled to it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            private SurfaceTexture output;

            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
                SurfaceTexture st = output;
                if (st != null) {
                    // After 20 ms, calls SurfaceTexture's private postEventFromNative through
                    // reflection, the path by which the platform tells a texture's listener that a
                    // frame is available.
                    GPU.schedule(() -> ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                            ClassParameter.from(WeakReference.class, new WeakReference<>(st))), 20, TimeUnit.MILLISECONDS);
                }
            }

            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Decoding without a surface leaves output null, so no event is posted.
                output = surface == null ? null : ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
            }
        }));
    }

    /** A sine of freq Hz, mono 16-bit little-endian. */
    public static byte[] sine(double freq, int amplitude, int frames) {
        ByteBuffer b = ByteBuffer.allocate(frames * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // Sample i is amplitude * sin(2 * pi * freq * i / RATE). For example, freq 441 repeats
            // every 100 samples.
            b.putShort((short) (amplitude * Math.sin(2 * Math.PI * freq * i / RATE)));
        }
        return b.array();
    }

    public static byte[] constant(int value, int frames) {
        short[] s = new short[frames];
        java.util.Arrays.fill(s, (short) value);
        return pcm(s);
    }

    public static byte[] pcm(short... samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) b.putShort(s);
        return b.array();
    }

    public static short[] samples(ByteBuffer buffer, int size) {
        // size is in bytes, two per sample; an odd trailing byte is dropped. Reads use absolute
        // indices, so the buffer's position does not matter.
        short[] s = new short[size / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked to unsigned and the high byte is kept signed and shifted up.
            // For example, bytes 0x18, 0xFC give -1024 | 24 = -1000.
            s[i] = (short) ((buffer.get(i * 2) & 0xff) | (buffer.get(i * 2 + 1) << 8));
        }
        return s;
    }

    public static int zeroCrossings(short[] s, int from, int to) {
        int n = 0;
        for (int i = from + 1; i < to; i++) {
            // Counts changes between negative and non-negative, so 0 counts with the positives. A
            // sine of f Hz gives about 2f a second.
            if ((s[i - 1] < 0) != (s[i] < 0)) n++;
        }
        return n;
    }

    /** A made audio file: one AAC track whose samples are the given PCM. */
    public static String audioFile(File dir, String name, byte[] pcm) throws IOException {
        File f = new File(dir, name);
        // Makes the path exist on disk; the file's content lives only in the extractor
        // registration.
        f.createNewFile();
        // One mono AAC track at RATE whose samples are the raw pcm bytes, which the pass-through
        // decoder hands back unchanged.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1), pcm);
        return f.getPath();
    }
}
