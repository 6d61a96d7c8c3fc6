/*
 * Moves parts of the picture by the warp point pairs of the CV result, on the GPU. setMMCVInfo may
 * run on any thread; it scales the pairs to texture space and publishes them in volatile arrays.
 * passShaderValues copies them into fixed 32-slot uniforms on each draw. For each pixel the shader
 * sums the destination-to-source shifts, each weighted by how near the pixel is to that
 * destination, and samples the input there. With no pairs the offset is zero.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Reshapes the face by the warp points of the CV result: the picture at each source point is
 * moved to its destination point, pixels near a destination following it with a smooth falloff.
 * Without warp points it hands the input on unchanged.
 */
public class FaceWarpFilter extends BasicFilter implements FaceDetectInterface {

    private static final int MAX_POINTS = 32;

    private volatile float[] srcPoints = new float[0];
    private volatile float[] dstPoints = new float[0];
    private int srcHandle;
    private int dstHandle;
    private int countHandle;

    public FaceWarpFilter() {
        super();
    }

    /**
     * Takes the warp points (x, y pairs in frame pixels) and scales them to texture space.
     */
    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        float[] src = mmcvInfo == null ? null : mmcvInfo.getSrcWarpPoints();
        float[] dst = mmcvInfo == null ? null : mmcvInfo.getDstWarpPoints();
        if (src == null || dst == null || mmcvInfo.getWidth() <= 0 || mmcvInfo.getHeight() <= 0) {
            srcPoints = new float[0];
            dstPoints = new float[0];
            return;
        }
        // Pairs beyond the shorter array or beyond 32 are dropped, and an odd trailing value is
        // ignored.
        int count = Math.min(Math.min(src.length, dst.length) / 2, MAX_POINTS);
        float[] nextSrc = new float[count * 2];
        float[] nextDst = new float[count * 2];
        for (int i = 0; i < count * 2; i++) {
            // Even indexes are x values divided by the width, odd ones are y values divided by the
            // height. Example: in a 720x1280 frame the point 360, 640 becomes 0.5, 0.5.
            float size = i % 2 == 0 ? mmcvInfo.getWidth() : mmcvInfo.getHeight();
            nextSrc[i] = src[i] / size;
            nextDst[i] = dst[i] / size;
        }
        dstPoints = nextDst;
        srcPoints = nextSrc;
    }

    @Override
    protected String getFragmentShader() {
        // The radius of the pull grows with the shift: three times its length, but at least 0.05.
        // Example: a shift of 0.02 gets radius 0.06, so pixels 0.06 or farther from the
        // destination do not move.
        return "precision highp float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 srcPoints[" + MAX_POINTS + "];\n"
                + "uniform vec2 dstPoints[" + MAX_POINTS + "];\n"
                + "uniform float pointCount;\n"
                + "void main() {\n"
                + "  vec2 offset = vec2(0.0);\n"
                + "  for (int i = 0; i < " + MAX_POINTS + "; i++) {\n"
                + "    if (float(i) < pointCount) {\n"
                + "      vec2 shift = srcPoints[i] - dstPoints[i];\n"
                + "      float radius = max(0.05, 3.0 * length(shift));\n"
                + "      offset += shift * (1.0 - smoothstep(0.0, radius, distance(textureCoordinate, dstPoints[i])));\n"
                + "    }\n"
                + "  }\n"
                + "  gl_FragColor = texture2D(inputImageTexture0, textureCoordinate + offset);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        srcHandle = GLES20.glGetUniformLocation(programHandle, "srcPoints");
        dstHandle = GLES20.glGetUniformLocation(programHandle, "dstPoints");
        countHandle = GLES20.glGetUniformLocation(programHandle, "pointCount");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        float[] src = srcPoints;
        float[] dst = dstPoints;
        // Each array is read once into a local, and the shorter one sets the count, so copying
        // never runs past either.
        int count = Math.min(src.length, dst.length) / 2;
        // The zero slots past the count are skipped in the shader through pointCount.
        float[] paddedSrc = new float[MAX_POINTS * 2];
        float[] paddedDst = new float[MAX_POINTS * 2];
        System.arraycopy(src, 0, paddedSrc, 0, count * 2);
        System.arraycopy(dst, 0, paddedDst, 0, count * 2);
        GLES20.glUniform2fv(srcHandle, MAX_POINTS, paddedSrc, 0);
        GLES20.glUniform2fv(dstHandle, MAX_POINTS, paddedDst, 0);
        GLES20.glUniform1f(countHandle, count);
    }
}
