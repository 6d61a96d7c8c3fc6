/*
 * Crops the incoming texture to a centred region by moving its texture coordinates inward instead
 * of resizing any buffer. newTextureReady records the source size, swapping width and height for
 * odd rotations, takes the source size as its own and draws at once. When handleSizeChange runs,
 * it derives the crop from those sizes. passShaderValues then feeds the cropped coordinates to the
 * shader, falling back to the base class until they exist.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;

public class GLCutImageFilter extends BasicFilter {


	@Override
	protected void handleSizeChange() {
        // The coordinates for the current rotation are edited in a fresh array, so the stored
        // per-rotation buffer keeps its values.
        FloatBuffer floatBuffer = textureVertices[curRotation];
        float textureVerticesFloats[] = new float[8];
        floatBuffer.position(0);
        floatBuffer.get(textureVerticesFloats);

        caculateTargetSize();

        // Example with a 1280x720 source at rotation 1: the source becomes 720x1280, the target
        // becomes 720x405, giving wScalRatio 1 and hScalRatio about 0.316, so tx is 0 and ty is
        // about 0.342.
        wScalRatio = targetWidth / sourceWidth;
        hScalRatio = targetHeight / sourceHeight;
        float tx = (1.0f - wScalRatio) / 2.0f;
        float ty = (1.0f - hScalRatio) / 2.0f;

        // Holds eight floats of four bytes each. glVertexAttribPointer needs a direct buffer in
        // native order.
        textureCoordBuffer = ByteBuffer.allocateDirect(textureVerticesFloats.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // At odd rotations the texture axes are swapped relative to the output, so x is trimmed by
        // ty and y by tx.
        if (curRotation % 2 != 0) {
            for (int i=0;i<4;++i) {
                // Coordinates below 0.5 move up and the others move down, so with ty 0.342 an edge
                // at 0 becomes 0.342 and an edge at 1 becomes 0.658.
                textureVerticesFloats[i*2] = (textureVerticesFloats[i*2] < 0.5) ? (textureVerticesFloats[i*2] + ty) : (textureVerticesFloats[i*2] - ty);
                textureVerticesFloats[i*2+1] = (textureVerticesFloats[i*2+1] < 0.5) ? (textureVerticesFloats[i*2+1] + tx) : (textureVerticesFloats[i*2+1] - tx);
            }
        }
        else {
            for (int i=0;i<4;++i) {
                textureVerticesFloats[i*2] = (textureVerticesFloats[i*2] < 0.5) ? (textureVerticesFloats[i*2] + tx) : (textureVerticesFloats[i*2] - tx);
                textureVerticesFloats[i*2+1] = (textureVerticesFloats[i*2+1] < 0.5) ? (textureVerticesFloats[i*2+1] + ty) : (textureVerticesFloats[i*2+1] - ty);
            }
        }

        textureCoordBuffer.position(0);
        textureCoordBuffer.put(textureVerticesFloats);
        textureCoordBuffer.position(0);

		super.handleSizeChange();
	}

    @Override
    protected void passShaderValues() {
        // Stays null until handleSizeChange has run once.
        if (textureCoordBuffer != null) {
            renderVertices.position(0);
            // The stride of 8 bytes is two floats per vertex, for both positions and texture
            // coordinates.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
            textureCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);
        } else {
            super.passShaderValues();
        }
    }

    //not thread safe
    private void caculateTargetSize() {
        // These locals shadow the ratio fields, which keep their values here. The smaller ratio is
        // chosen so the target fits inside the source in both directions.
        float wScalRatio = (sourceWidth * 1.0f) / getWidth();
        float hScalRatio = (sourceHeight * 1.0f) / getHeight();
        float scalRatio = (wScalRatio < hScalRatio) ? wScalRatio : hScalRatio;
        targetWidth = getWidth() * scalRatio;
        targetHeight = getHeight() * scalRatio;
    }
	

	@Override
	public void newTextureReady(int texture, project.android.imageprocessing.d.GLTextureOutputRenderer source, boolean newData) {
		// Only a new frame marks the filter dirty, so a repeated frame, such as one sent with
		// newData false, does not force a redraw.
		if (newData) {
			this.markAsDirty();
		}
		this.texture_in = texture;
		this.setWidth(source.getWidth());
		this.setHeight(source.getHeight());
        if (this.curRotation%2 == 1) {
            sourceWidth = source.getHeight();
            sourceHeight = source.getWidth();
        }
        else {
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();
        }
		// The draw happens synchronously, and the source's render buffer is unlocked only after
		// this filter has read its texture.
		this.onDrawFrame();
		source.unlockRenderBuffer();
	}

    private float sourceWidth;
    private float sourceHeight;
    private float targetWidth;
    private float targetHeight;
    private float hScalRatio = 1.0f;
    private float wScalRatio = 1.0f;
    private FloatBuffer textureCoordBuffer = null;
}
