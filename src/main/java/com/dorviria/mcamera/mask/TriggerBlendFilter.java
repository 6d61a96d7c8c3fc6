/*
 * Composites an overlay frame onto a base frame on the GPU. Each source is registered under a
 * location. newTextureReady records which texture came from which source, and when one texture
 * from each has arrived it draws and clears both flags, so the next pair is awaited.
 * passShaderValues puts the overlay on texture unit 1, and the shader mixes overlay colour into
 * base colour by the overlay's alpha while keeping the base alpha.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.filter.BasicFilter;

/**
 * Blends two sources: the one at location 1 over the one at location 0, by its alpha. It draws
 * once both have handed in a frame, at the size of the location 0 source.
 */
public class TriggerBlendFilter extends BasicFilter {

    /**
     * Compared by identity in newTextureReady. A source that matches neither field is only
     * unlocked and never draws.
     */
    private GLTextureOutputRenderer baseSource;
    private GLTextureOutputRenderer overlaySource;
    private int overlayTexture;
    /**
     * Set when that source delivers a frame and cleared before each draw. Two base frames in a row
     * therefore draw nothing, and the later texture replaces the earlier one.
     */
    private boolean hasBase;
    private boolean hasOverlay;
    private int overlayHandle;

    public TriggerBlendFilter() {
        super();
    }

    /**
     * @param location 0 for the base picture, 1 for the overlay
     */
    public void registerFilterLocation(GLTextureOutputRenderer source, int location) {
        // Any other location is ignored. Registering again for a location replaces the earlier
        // source.
        if (location == 0) {
            baseSource = source;
        } else if (location == 1) {
            overlaySource = source;
        }
    }

    @Override
    protected String getFragmentShader() {
        // Example: a base of (1,0,0,1) and a white overlay with alpha 0.25 give (1,0.25,0.25,1).
        // An overlay alpha of 0 leaves the base unchanged.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "uniform sampler2D inputImageTexture1;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  vec4 base = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "  vec4 overlay = texture2D(inputImageTexture1, textureCoordinate);\n"
                + "  gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The overlay sampler's location is looked up here, and passShaderValues points it at unit
        // 1.
        overlayHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture1");
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The overlay goes on unit 1, and the uniform set below must name that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(overlayHandle, 1);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            // Any source with new data marks the filter dirty, even one registered under neither
            // location.
            markAsDirty();
        }
        if (source == baseSource) {
            texture_in = texture;
            hasBase = true;
            // The output size follows the base source only, so the overlay is sampled stretched to
            // that size.
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        } else if (source == overlaySource) {
            overlayTexture = texture;
            hasOverlay = true;
        }
        if (hasBase && hasOverlay) {
            hasBase = false;
            hasOverlay = false;
            // The draw runs inside this call, using whatever texture_in and overlayTexture hold at
            // that moment.
            onDrawFrame();
        }
        // Every source's buffer is unlocked after each call, whether a draw happened or not.
        source.unlockRenderBuffer();
    }
}
