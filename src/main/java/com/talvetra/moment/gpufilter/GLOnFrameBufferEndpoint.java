/*
 * Draws this filter's framebuffer texture onto the default framebuffer, which is normally the
 * screen. The viewport is the filter size times zoomScale. The same texture id is also exposed to
 * callers. glFrameBuffer must already exist, which means the filter has rendered at least once.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.GLFrameBuffer;

public class GLOnFrameBufferEndpoint extends BasicFilter {
    protected GLFrameBuffer mCaptureFBO = null;

    public void rendFrameBufferToDisplay() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // zoomScale stays 1.0 in the code shown, so a 720x1280 filter gets a 720x1280 viewport.
        GLES20.glViewport(0, 0, (int)(zoomScale * getWidth()), (int)(zoomScale * getHeight()));
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());

        passShaderValues();

        // This binding follows passShaderValues, so the framebuffer's texture replaces whatever
        // that call bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glFrameBuffer.getTextureIds()[0]);
        GLES20.glUniform1i(textureHandle, 0);
        // Four vertices drawn as a triangle strip form one full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Returns -1 when no framebuffer exists yet, so callers can test for that before using the id.
     */
    public int getFrameBufferTextureId() {
        if (glFrameBuffer != null)
            return glFrameBuffer.getTextureIds()[0];
        else
            return -1;
    }

    private float inputScale;
    private float sourceWidth;
    private float sourceHeight;
    private float zoomScale = 1.0f;
    private FloatBuffer textureCoordBuffer = null;
}
