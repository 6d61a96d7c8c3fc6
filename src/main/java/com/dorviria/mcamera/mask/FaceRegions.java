/*
 * Turns each face box of a CV result from frame pixels into 0–1 texture space, keeping at most
 * four, and gives them to shaders as a vec4 array plus a count. set may run on another thread. It
 * builds a fresh array and publishes it through a volatile field, so the GL thread always sees a
 * whole set. Filters paste SHADER_FUNCTIONS into their shader, call initShaderHandles after
 * linking, and call passShaderValues on each draw.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import com.core.glcore.cv.FaceAttributeInfo;
import com.core.glcore.cv.MMCVInfo;

/**
 * The faces of the latest CV result as texture-space rectangles (x, y, width, height), for the
 * filters that draw on faces, with the shader code that tells how much a pixel lies in a face.
 */
public final class FaceRegions {

    public static final int MAX_FACES = 4;

    /**
     * GLSL: uniform faceRects / faceCount and inFace(uv), 1 inside a face's ellipse fading to 0 at
     * its edge.
     */
    public static final String SHADER_FUNCTIONS = ""
            + "uniform vec4 faceRects[" + MAX_FACES + "];\n"
            + "uniform float faceCount;\n"
            + "float inFace(vec2 uv) {\n"
            + "  float weight = 0.0;\n"
            + "  for (int i = 0; i < " + MAX_FACES + "; i++) {\n"
            + "    if (float(i) < faceCount) {\n"
            + "      vec4 rect = faceRects[i];\n"
            + "      vec2 d = (uv - rect.xy - rect.zw * 0.5) / (rect.zw * 0.5);\n"
            + "      weight = max(weight, 1.0 - smoothstep(0.8, 1.0, length(d)));\n"
            + "    }\n"
            + "  }\n"
            + "  return weight;\n"
            + "}\n";

    private volatile float[] rects = new float[0];
    private int rectsHandle;
    private int countHandle;

    /**
     * Takes the faces of a CV result; null or a frame without size means no faces.
     */
    public void set(MMCVInfo info) {
        if (info == null || info.getWidth() <= 0 || info.getHeight() <= 0) {
            rects = new float[0];
            return;
        }
        // The face count is taken as given and capped at the shader's array size; faces with
        // missing info or box are skipped, and the rest are packed together.
        int count = Math.min(info.getMaxFaceCnt(), MAX_FACES);
        float[] next = new float[count * 4];
        int found = 0;
        for (int i = 0; i < count; i++) {
            FaceAttributeInfo face = info.getFaceAttributeInfo(i);
            float[] rect = face == null ? null : face.getOrigFaceRect();
            if (rect == null) {
                continue;
            }
            // Example: a box of 270, 480, 540, 960 in a 1080x1920 frame becomes 0.25, 0.25, 0.5,
            // 0.5.
            next[found * 4] = rect[0] / info.getWidth();
            next[found * 4 + 1] = rect[1] / info.getHeight();
            next[found * 4 + 2] = rect[2] / info.getWidth();
            next[found * 4 + 3] = rect[3] / info.getHeight();
            found++;
        }
        float[] result = new float[found * 4];
        System.arraycopy(next, 0, result, 0, result.length);
        rects = result;
    }

    /**
     * The rectangles, four values a face.
     */
    public float[] get() {
        return rects;
    }

    public void initShaderHandles(int programHandle) {
        rectsHandle = GLES20.glGetUniformLocation(programHandle, "faceRects");
        countHandle = GLES20.glGetUniformLocation(programHandle, "faceCount");
    }

    public void passShaderValues() {
        float[] current = rects;
        // Unused slots are zero-filled so the whole uniform array is set; faceCount keeps the
        // shader from reading them.
        float[] padded = new float[MAX_FACES * 4];
        System.arraycopy(current, 0, padded, 0, current.length);
        GLES20.glUniform4fv(rectsHandle, MAX_FACES, padded, 0);
        GLES20.glUniform1f(countHandle, current.length / 4);
    }
}
