/*
 * Base for shaders that run one pass per axis. passShaderValues sets texelWidthOffset to one texel
 * along x and texelHeightOffset to 0, or the reverse when vertical is set. This lets one shader
 * serve as both the horizontal and the vertical pass.
 */
package project.android.imageprocessing.filter;

import android.opengl.GLES20;

/**
 * A filter whose shader steps one texel at a time: it gets the step as the uniforms
 * texelWidthOffset and texelHeightOffset, along x by default, along y when vertical.
 */
public class TexelOffsetFilter extends BasicFilter {

    protected static final String UNIFORM_TEXELWIDTH = "texelWidthOffset";
    protected static final String UNIFORM_TEXELHEIGHT = "texelHeightOffset";

    /**
     * Set by a subclass that makes the second, vertical pass.
     */
    protected boolean vertical;

    private int texelWidthHandle;
    private int texelHeightHandle;

    public TexelOffsetFilter() {
        super();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Handles are looked up by name. A shader without these uniforms gets -1, and GL ignores
        // uniform writes to location -1.
        texelWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELWIDTH);
        texelHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXELHEIGHT);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The value is one texel in texture coordinates; for example, a width of 720 gives 1/720 ≈
        // 0.00139.
        GLES20.glUniform1f(texelWidthHandle, vertical ? 0f : 1f / getWidth());
        GLES20.glUniform1f(texelHeightHandle, vertical ? 1f / getHeight() : 0f);
    }
}
