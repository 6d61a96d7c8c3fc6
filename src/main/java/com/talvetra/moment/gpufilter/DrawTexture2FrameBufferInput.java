/*
 * Draws an OES external texture into the renderer's frame buffer as an ordinary 2D texture.
 * Callers set the texture id and the transform matrix, and each setter marks the renderer dirty so
 * the next pass redraws. The vertex shader multiplies the texture coordinates by the matrix, and
 * the fragment shader samples through samplerExternalOES. Rotation goes through the inherited
 * curRotation, which changeCurRotation sets.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import project.android.imageprocessing.d.GLTextureOutputRenderer;

/**
 * Draws an external (SurfaceTexture) texture, through the SurfaceTexture's transform matrix and a
 * rotation, into its own frame buffer; getTextOutID gives the result as a 2D texture.
 */
public class DrawTexture2FrameBufferInput extends GLTextureOutputRenderer {
    private static final String UNIFORM_MATRIX = "textureMatrix";
    private int mTextureId = 0;
    /**
     * Starts as the 4x4 identity, so coordinates pass unchanged until setTextureMatrix supplies a
     * matrix.
     */
    private float[] mTextureMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private int mMatrixHandle;

    public void setTextureID(int textureId) {
        mTextureId = textureId;
        markAsDirty();
    }

    public void setTextureMatrix(float[] matrix) {
        // Copies the matrix, so later writes to the caller's array do not change what is drawn.
        mTextureMatrix = matrix.clone();
        markAsDirty();
    }

    /**
     * Turns the picture by a multiple of 90 degrees.
     */
    public void changeCurRotation(int degrees) {
        // Turns degrees into a quarter-turn index 0..3, negatives included: -90 gives (-1 % 4 + 4)
        // % 4 = 3, and 450 gives 1. Values that are not multiples of 90 truncate toward zero, so
        // 100 gives 1.
        curRotation = ((degrees / 90) % 4 + 4) % 4;
        markAsDirty();
    }

    @Override
    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "uniform mat4 " + UNIFORM_MATRIX + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = (" + UNIFORM_MATRIX + " * vec4(" + ATTRIBUTE_TEXCOORD + ", 0.0, 1.0)).xy;\n"
                + "  gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // The extension directive must come first, and external textures need samplerExternalOES
        // rather than sampler2D.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looks up the matrix uniform after the base handles, once programHandle refers to the
        // linked program.
        mMatrixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MATRIX);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds to the external target on unit 0, matching the sampler value 0 set next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mTextureMatrix, 0);
    }
}
