/*
 * Renders frames from an external texture fed by a SurfaceTexture, in two passes. First
 * drawDatatoFrameBuffer draws that texture into textureInput's framebuffer using the
 * SurfaceTexture's transform matrix. Then drawDataToDispalay points the root FrameBufferContainer
 * at that output and runs the pipeline, whose tail feeds a screen endpoint and, through a cut
 * filter, a codec endpoint that drawDataToCodec reads. The two draw calls must run in that order
 * each frame, or the pipeline draws the framebuffer's older contents.
 */
package com.talvetra.moment.render;

import android.graphics.SurfaceTexture;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.talvetra.moment.gpufilter.DrawTexture2FrameBufferInput;
import com.talvetra.moment.gpufilter.FrameBufferContainer;
import com.talvetra.moment.gpufilter.GLCutImageFilter;
import com.talvetra.moment.gpufilter.GLOnFrameBufferEndpoint;

import java.nio.ByteBuffer;

import project.android.imageprocessing.a.ScreenEndpoint;
import project.android.imageprocessing.b.b.PassThroughFilter;

public class ExternTextureInputRender extends BasicRender {
    DrawTexture2FrameBufferInput textureInput;
    FrameBufferContainer frameBuffer;

    private float[] mTextureMatrix;

    public ExternTextureInputRender(MRCoreParameters mrCoreParameters) {
        super(mrCoreParameters);
    }

    private GLOnFrameBufferEndpoint codecEndpoint;
    ScreenEndpoint screenEndPoint;

    GLCutImageFilter cutImageFilter;

    @Override
    protected void initInternalFilter() {
        textureInput = new DrawTexture2FrameBufferInput();
        frameBuffer = new FrameBufferContainer();

        // textureInput sits outside the pipeline. Only its output texture enters, through this
        // container as the root.
        mRootRender = frameBuffer;

        mTailRender = new PassThroughFilter();
        codecEndpoint = new GLOnFrameBufferEndpoint();
        screenEndPoint = new ScreenEndpoint();
        screenEndPoint.setKeepAspect(true);
        cutImageFilter = new GLCutImageFilter();

        // The tail fans out to the screen endpoint and to the cut filter, which leads on to the
        // codec endpoint.
        mTailRender.addTarget(screenEndPoint);
        mTailRender.addTarget(cutImageFilter);
        cutImageFilter.addTarget(codecEndpoint);
    }


    @Override
    void updateSize(Size screenSize, boolean FrontCam, int screenOrientation) {
        if (screenEndPoint != null){
            int screenWidth = screenSize.getWidth();
            int screenHeight = screenSize.getHeight();
            screenEndPoint.setRenderSize(screenWidth, screenHeight);
        }
        // Both the codec endpoint and the cut filter take the encode size, separate from the
        // screen size set above.
        if (codecEndpoint != null) {
            codecEndpoint.setRenderSize(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight);
        }
        if (cutImageFilter != null) {
            cutImageFilter.setRenderSize(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight);
        }

        if (textureInput != null) {
            // Rotation changes only for a nonzero orientation, for example 90 gives 270. At 0 the
            // input keeps whatever rotation it had before.
            if (screenOrientation != 0) {
                textureInput.changeCurRotation(360 - screenOrientation);
            }
            // The input and the container share the preview size, so the texture the container
            // reads matches what textureInput drew.
            textureInput.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
        }

        if (frameBuffer != null) {
            frameBuffer.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
        }

    }

//======================================显示视频到屏幕=====================================================

    @Override
    protected void drawDataToDispalay() {
        // Runs mRunOnDraw and mRunOnDrawEnd itself around the pipeline draw instead of calling the
        // parent draw.
        runAll(mRunOnDraw);

        if (pipeline != null) {
            if (frameBuffer != null && textureInput != null) {
                // Rebinding on every frame keeps the root pointed at textureInput's current output
                // texture id.
                frameBuffer.setInputTextureId(textureInput.getTextOutID());
            }
            pipeline.onDrawFrame();
        }
        runAll(mRunOnDrawEnd);
    }

    /**
     * 更新SurfaceTexture纹理至FBO中
     */
    public void drawDatatoFrameBuffer(SurfaceTexture surfaceTexture, int texId) {
        // runAll is applied to mRunOnDraw here as well as in drawDataToDispalay, before the
        // texture pass.
        runAll(mRunOnDraw);
        if (textureInput != null) {
            textureInput.setTextureID(texId);
            // The transform matrix is read only on the first call after creation or release and is
            // then reused for every later frame.
            if (mTextureMatrix == null) {
                mTextureMatrix = new float[16];
                surfaceTexture.getTransformMatrix(mTextureMatrix);
                textureInput.setTextureMatrix(mTextureMatrix);
            }
            //更新纹理到绑定的FBO中
            textureInput.onDrawFrame();
        }
    }

    public ByteBuffer getFrameBuffer() {
        return null;
    }


    //===========================================dispose resource ===============================
    @Override
    public void release() {
        // After the parent release, destroys the input, the container, the cut filter and both
        // endpoints built in initInternalFilter. It then drops the cached matrix so the next
        // texture pass fetches a new one.
        super.release();
        if (textureInput != null) {
            textureInput.destroy();
            textureInput = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }

        if (cutImageFilter != null) {
            cutImageFilter.destroy();
            cutImageFilter = null;
        }

        if (codecEndpoint != null) {
            codecEndpoint.destroy();
            codecEndpoint = null;
        }

        if (screenEndPoint != null) {
            screenEndPoint.destroy();
            screenEndPoint = null;
        }

        mTextureMatrix = null;
    }

    //=======================================图像像素值回调===================================
    @Override
    protected void drawDataToCodec() {
        // Reads the codec framebuffer filled by the last pipeline draw. It is skipped once release
        // has nulled the endpoint.
        if (codecEndpoint != null) {
            codecEndpoint.rendFrameBufferToDisplay();
        }
    }

}
