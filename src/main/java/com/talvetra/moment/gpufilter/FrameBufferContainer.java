/*
 * Filter stage that samples a texture supplied from outside instead of its pipeline input, and
 * forwards its result to its targets. While locked it stops re-rendering and passes its last
 * framebuffer texture on unchanged, so downstream stages keep receiving a frame.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.f.GLTextureInputRenderer;

public class FrameBufferContainer extends BasicFilter {

	/**
	 * Texture name 0 is the GL default texture, so a real id must be set before drawing gives
	 * useful output.
	 */
	private int mInputTextureId = 0;
	private boolean lockScreen = false;

    public void setInputTextureId(int textureId) {
        mInputTextureId = textureId;
    }

	@Override
	protected void passShaderValues() {
		super.passShaderValues();

		// Bound after super.passShaderValues(), so unit 0 holds this texture at draw time.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTextureId);
		GLES20.glUniform1i(textureHandle, 0);
	}

	@Override
    public void onDrawFrame() {
        // Unlocked frames are marked dirty so the base class redraws every frame.
        if (!lockScreen) {
            markAsDirty();
            super.onDrawFrame();
        } else {//如果该界面锁住，则直接照画不误
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            synchronized (listLock) {
                for (GLTextureInputRenderer target : targets) {
                    if (target == null)
                        continue;
                    // glFrameBuffer is null until this filter has drawn once, so a lock taken
                    // before then forwards nothing.
                    if (glFrameBuffer == null) continue;
                    // newData is false, so GLCutImageFilter, for example, skips markAsDirty and
                    // does not treat the repeated frame as new.
                    target.newTextureReady(glFrameBuffer.getTextureIds()[0], this, false);
                }
            }
        }
    }

    public void lockScreen() {
        lockScreen = true;
    }

    public void unLockScreen() {
        lockScreen = false;
    }
}
