// Stand-in for the native methods of com.welnotec.barenessdetect.BarenessDetect (the maker's native CV library cannot be had): a frame reads as bare when skin-coloured pixels cover more than SKIN_SHARE of it.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import android.graphics.ImageFormat;

import com.welnotec.BaseParams;
import com.welnotec.MMFrame;
import com.welnotec.barenessdetect.BarenessDetect;
import com.welnotec.barenessdetect.BarenessDetectInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = BarenessDetect.class, isInAndroidSdk = false)
public class ShadowBarenessDetect {
    static final float SKIN_SHARE = 0.4f;

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    @Implementation
    protected static boolean nativeLoadModel(long thizz, byte[] buf) {
        return NativeObjects.load(thizz, buf);
    }

    @Implementation
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, BaseParams params, BarenessDetectInfo info) {
        if (NativeObjects.ready(thizz) == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        info.ret_state_ = skinShare(frame) > SKIN_SHARE ? 1 : 0;
        return true;
    }

    /**
     * Share of pixels whose chroma lies in the usual skin range (Cb 77..127, Cr 133..173).
     * NV21 frames read their VU plane; RGBA frames convert; other formats have no chroma here.
     */
    static float skinShare(MMFrame f) {
        int w = f.width_;
        int h = f.height_;
        long skin = 0;
        long total = 0;
        byte[] d = f.data_ptr_;
        if (f.format_ == FaceFinder.FORMAT_RGBA) {
            int step = f.step_ > 0 ? f.step_ : w * 4;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * step + x * 4;
                    int r = d[i] & 0xff, g = d[i + 1] & 0xff, b = d[i + 2] & 0xff;
                    int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
                    int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
                    total++;
                    if (isSkin(cb, cr)) skin++;
                }
            }
        } else if (f.format_ == ImageFormat.NV21) {
            int step = f.step_ > 0 ? f.step_ : w;
            int uv = step * h;
            for (int y = 0; y < h / 2; y++) {
                for (int x = 0; x < w / 2; x++) {
                    int i = uv + y * step + x * 2;
                    if (i + 1 >= d.length) {
                        break;
                    }
                    total++;
                    if (isSkin(d[i + 1] & 0xff, d[i] & 0xff)) skin++;
                }
            }
        }
        return total == 0 ? 0f : skin / (float) total;
    }

    static boolean isSkin(int cb, int cr) {
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }
}
