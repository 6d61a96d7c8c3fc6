// Stand-in for the native methods of com.welnotec.beauty.BeautyProcessor (the maker's native CV library cannot be had): the warp moves each face's landmarks toward the face's centre by its thin-face level.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import com.welnotec.beauty.BeautyProcessor;
import com.welnotec.beauty.BeautyWarpInfo;
import com.welnotec.beauty.BeautyWarpParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = BeautyProcessor.class, isInAndroidSdk = false)
public class ShadowBeautyProcessor {
    /** How far a thin-face level of 1 pulls the landmarks in. */
    static final float THIN_SCALE = 0.1f;

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    /**
     * src_warp_points_ and dst_warp_points_ get x, y pairs of the landmarks of every face given
     * (landmarks as all x values, then all y values); both stay null when no face has landmarks.
     */
    @Implementation
    protected static boolean nativeGetWarpKeyPoints(long thizz, BeautyWarpParams params, BeautyWarpInfo info) {
        if (NativeObjects.get(thizz) == null || params == null || info == null) {
            return false;
        }
        if (params.landmarks104_ == null) {
            return true;
        }
        int total = 0;
        for (float[] marks : params.landmarks104_) {
            total += marks == null ? 0 : marks.length / 2 * 2;
        }
        if (total == 0) {
            return true;
        }
        float[] src = new float[total];
        float[] dst = new float[total];
        int k = 0;
        for (int f = 0; f < params.landmarks104_.length; f++) {
            float[] marks = params.landmarks104_[f];
            if (marks == null || marks.length < 2) {
                continue;
            }
            int n = marks.length / 2;
            float cx = 0, cy = 0;
            for (int i = 0; i < n; i++) {
                cx += marks[i];
                cy += marks[i + n];
            }
            cx /= n;
            cy /= n;
            float thin = 0;
            if (params.warp_level_group_ != null && f < params.warp_level_group_.length && params.warp_level_group_[f] != null) {
                thin = params.warp_level_group_[f].mm_thin_face_;
            }
            float scale = 1 - THIN_SCALE * thin;
            for (int i = 0; i < n; i++) {
                src[k] = marks[i];
                src[k + 1] = marks[i + n];
                dst[k] = cx + (marks[i] - cx) * scale;
                dst[k + 1] = cy + (marks[i + n] - cy) * scale;
                k += 2;
            }
        }
        info.src_warp_points_ = src;
        info.dst_warp_points_ = dst;
        return true;
    }
}
