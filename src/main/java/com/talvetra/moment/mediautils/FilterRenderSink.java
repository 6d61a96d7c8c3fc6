/*
 * Media sink that shows each camera texture frame on a screen surface through two EGL contexts.
 * The sequence is onStarted, onStartPreview, then per-frame onRendingTextureImage. onStarted
 * creates an offscreen dummy context that shares sharedContex. onStartPreview builds a screen
 * context that shares the dummy context, bound to screenSurface. For each frame, the dummy context
 * pulls the SurfaceTexture image into the render's framebuffer, then renderImage draws it to the
 * screen context and swaps buffers. Failures in starting or rendering are reported to
 * mErrorListener as -RenderErrorCode.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;

import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.render.ExternTextureInputRender;

public class FilterRenderSink extends MediaSink {


    EGL14Wrapper dumyCtx;
    EGL14Wrapper screenCtx;

    ExternTextureInputRender textureInputRender;
    Object screenSurface;

    /**
     * setTextureInputRender must come first, or prepare is skipped. The dummy context is only
     * built when sharedContex exists.
     */
    @Override
    public void onStarted() {
        try {
            if(textureInputRender != null)
                textureInputRender.prepare(null, null);
            if(dumyCtx == null && sharedContex != null){
                dumyCtx = new EGL14Wrapper();
                dumyCtx.createDummyScreenEgl(sharedContex.mEGLContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mErrorListener != null)
                mErrorListener.onErrorCallback(-RenderErrorCode,0,null);
        }
    }

    /**
     * dumyCtx is not released here, so it stays after a stop.
     */
    @Override
    public void onStoped() {
        if(textureInputRender != null){
            textureInputRender.release();
            textureInputRender = null;
        }
        if(screenCtx != null){
            screenCtx.releaseEgl();
            screenCtx = null;
        }

        screenCtx = null;
    }

    @Override
    public void onStartPreview() {
        // Needs onStarted to have created dumyCtx, and setScreenSurface to have been called,
        // because the new context shares dumyCtx's EGL context and targets screenSurface.
        if(sharedContex != null && screenCtx == null && dumyCtx != null){
            screenCtx = new EGL14Wrapper();
            screenCtx.createScreenEgl(dumyCtx.mEGLContext,screenSurface);
        }
    }

    @Override
    public void onStopPreview() {
        if(screenCtx != null){
            screenCtx.releaseEgl();
            screenCtx = null;
        }
    }

    @Override
    public void onStartEncoding() {

    }

    @Override
    public void onStopEncoding() {

    }

    @Override
    public void onRendingRawImage() {

    }

    @Override
    public void onImageSizeChanged(Size sizeIn, Size sizeOut) {
        if(textureInputRender != null){
            textureInputRender.updateRenderSize(sizeIn,false,0);
        }
    }

    @Override
    public void onUpdateFilters() {
        if(textureInputRender != null){
            textureInputRender.selectFilter(mFilters);
        }
    }

    /**
     * updateTexImage needs an EGL context current on this thread, so dumyCtx is made current
     * first. renderImage still runs without dumyCtx but does nothing unless a screen context
     * exists.
     */
    @Override
    public void onRendingTextureImage(SurfaceTexture surfaceTexture) {
        try {
            if (dumyCtx != null){
                dumyCtx.makeCurrent();
                surfaceTexture.updateTexImage();
                textureInputRender.drawDatatoFrameBuffer(surfaceTexture,mInputTextureId);
            }
            renderImage();

        } catch (Exception e) {
            e.printStackTrace();
            if (mErrorListener != null)
                mErrorListener.onErrorCallback(-RenderErrorCode, 0, null);
        }
    }

    @Override
    protected void updateVideoInfo(int width, int height, int rotate) {
        if(textureInputRender != null){
            textureInputRender.updateRenderSize(new Size(width,height),false,0);
        }
        super.updateVideoInfo(width, height, rotate);
    }

    /**
     * Draws with the screen context current; a missing screenCtx skips the frame without error.
     */
    public void renderImage(){
        if(screenCtx != null){
            screenCtx.makeCurrent();
            textureInputRender.drawFrame(0);
            screenCtx.swapBuffer();
        }
    }

    public void setTextureInputRender(ExternTextureInputRender textureInputRender) {
        this.textureInputRender = textureInputRender;
    }

    public void setScreenSurface(Object screenSurface) {
        this.screenSurface = screenSurface;
    }

    /**
     * Forwards the timestamp to the render, if one is set; otherwise the call is dropped.
     */
    public void setPlayPts(long timeStamp){
        if(textureInputRender != null){
            textureInputRender.setTimeStamp(timeStamp);
        }
    }

}
