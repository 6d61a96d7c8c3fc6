// Stand-in for the native methods of com.welnotec.facefeatures.FaceFeatures (the maker's native CV library cannot be had): features are a face's saved luminance grid, normalised (mean removed, unit length); two compare by cosine similarity.
// Written for this project from the wrapper's calls; see FaceFinder for the detection it does.
package com.welnotec.shadow;

import com.welnotec.facefeatures.FaceFeatures;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = FaceFeatures.class, isInAndroidSdk = false)
public class ShadowFaceFeatures {

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    @Implementation
    protected static boolean nativeLoadModel(long thizz, byte[] model) {
        return NativeObjects.load(thizz, model);
    }

    /**
     * Null for no data.
     */
    @Implementation
    protected static float[] nativeExtractFeatures(long thizz, byte[] faceData) {
        if (NativeObjects.ready(thizz) == null || faceData == null || faceData.length == 0) {
            return null;
        }
        float[] v = new float[faceData.length];
        double mean = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = faceData[i] & 0xff;
            mean += v[i];
        }
        mean /= v.length;
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        if (norm > 0) {
            for (int i = 0; i < v.length; i++) {
                v[i] /= norm;
            }
        }
        return v;
    }

    /**
     * Cosine similarity; 0 for vectors of different lengths or without direction.
     */
    @Implementation
    protected static float nativeCompareFeatures(long thizz, float[] a, float[] b) {
        if (NativeObjects.ready(thizz) == null || a == null || b == null || a.length != b.length) {
            return 0f;
        }
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        if (na == 0 || nb == 0) {
            return 0f;
        }
        return (float) (dot / Math.sqrt(na * nb));
    }
}
