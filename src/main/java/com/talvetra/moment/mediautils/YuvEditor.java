/*
 * One shared, stateless converter from NV21 camera frames to RGBA bytes, using video-range BT.601
 * coefficients scaled by 1024 and shifted back by 10 bits.
 */
package com.talvetra.moment.mediautils;

/**
 * Colour conversion of camera frames.
 */
public class YuvEditor {
    private static final YuvEditor DEFAULT = new YuvEditor();

    public static YuvEditor getDefault() {
        return DEFAULT;
    }

    /**
     * NV21 (Y plane, then interleaved V/U at half resolution) to width*height*4 bytes in the
     * memory order an ARGB_8888 Bitmap copies from: R, G, B, A per pixel.
     */
    public byte[] ConvertNV21ToARGB(byte[] nv21, int width, int height) {
        byte[] out = new byte[width * height * 4];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                // Each V/U pair serves a 2x2 block: row y>>1 of the chroma plane and the even
                // column at or below x. For example, pixel (3, 5) of a 4-wide frame reads
                // frameSize + 8 + 2.
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = (1192 * yy + 1634 * v) >> 10;
                int g = (1192 * yy - 833 * v - 400 * u) >> 10;
                int b = (1192 * yy + 2066 * u) >> 10;
                int o = (y * width + x) * 4;
                out[o] = (byte) Math.max(0, Math.min(255, r));
                out[o + 1] = (byte) Math.max(0, Math.min(255, g));
                out[o + 2] = (byte) Math.max(0, Math.min(255, b));
                out[o + 3] = (byte) 0xff;
            }
        }
        return out;
    }
}
