/*
 * Draws an overlay frame each time its source delivers a texture, sizing itself to that source and
 * using an orthographic projection. When overlay positions are queued and a renderer was given, it
 * draws that renderer's output texture instead of the incoming one, and the queue is emptied after
 * every frame.
 */
package com.dorviria.mcamera.filtermanager.filterext;

import android.opengl.Matrix;

import project.android.imageprocessing.b.OverlayFilter;
import project.android.imageprocessing.d.GLTextureOutputRenderer;

/**
 * 让GLFilter支持newTextureReady
 */

public class SourceInputOverlayFilter extends OverlayFilter {
    private GLTextureOutputRenderer glTextureOutputRenderer;

    public SourceInputOverlayFilter(float aspectRatio,GLTextureOutputRenderer offscreenGLVirtualCamera) {
        super(aspectRatio);
        this.glTextureOutputRenderer = offscreenGLVirtualCamera;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if(newData) {
            markAsDirty();
        }
        if (mvpLists!=null&&mvpLists.size()>0&&glTextureOutputRenderer != null) {
            texture_in   =  glTextureOutputRenderer.getTextOutID();
        }
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        // For a 720×1280 source the ratio is 0.5625, so the vertical bounds become about ±1.78
        // while the horizontal ones stay ±1.
        float ratio = (float) getWidth() / getHeight();
        Matrix.orthoM(mProjectionMatrix,0, -1.0F, 1.0F, -1.0F/ratio, 1.0F/ratio, 3.0F, 7.0F);
        onDrawFrame();
        // The source's render buffer is unlocked only after this frame has been drawn.
        source.unlockRenderBuffer();

        if(mvpLists!=null)
        mvpLists.clear();

    }

    @Override
    public String toString() {
    if (glTextureOutputRenderer != null)
    return glTextureOutputRenderer.toString();
    return "";
    }

}
