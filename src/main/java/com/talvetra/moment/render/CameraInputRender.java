/*
 * Feeds NV21 camera frames, held as separate Y and UV buffers, through a GPU pipeline whose tail
 * splits into a screen endpoint and a cut filter that feeds an off-screen codec endpoint. Callers
 * hand buffers in with updatePipLine. drawDataToDispalay pushes them into the input and draws, and
 * drawDataToCodec then reads the codec framebuffer. updateSize sizes the screen branch to the
 * view, the codec branch to the encode size and the input to the preview size.
 */
package com.talvetra.moment.render;

import android.graphics.Bitmap;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.talvetra.moment.gpufilter.GLCutImageFilter;
import com.talvetra.moment.gpufilter.GLOnFrameBufferEndpoint;

import java.nio.ByteBuffer;

import project.android.imageprocessing.b.b.PassThroughFilter;
import project.android.imageprocessing.d.NV21PreviewInput;
import project.android.imageprocessing.d.CameraPreviewInput;

public class CameraInputRender extends BasicRender {
    public CameraInputRender(MRCoreParameters mrCoreParameters) {
        super(mrCoreParameters);
    }

    public ByteBuffer mYByteBuffer;
    public ByteBuffer mUVByteBufer;
    project.android.imageprocessing.a.ScreenEndpoint screenEndPoint;
    NV21PreviewInput nv21PreviewInput;
    GLOnFrameBufferEndpoint codecEndpoint;
    GLCutImageFilter cutImageFilter;


    @Override
    protected void initInternalFilter() {
        // A CameraPreviewInput is held through the NV21PreviewInput type, the same field
        // AgoraCameraRender fills with its own input.
        nv21PreviewInput = new CameraPreviewInput();
        codecEndpoint = new GLOnFrameBufferEndpoint();
        cutImageFilter = new GLCutImageFilter();
        mTailRender = new PassThroughFilter();
        screenEndPoint = new project.android.imageprocessing.a.ScreenEndpoint();
        screenEndPoint.setKeepAspect(true);

        mRootRender = nv21PreviewInput;

        // The tail has two targets, the cut filter (leading on to the codec endpoint) and the
        // screen endpoint, so each drawn frame reaches both.
        mTailRender.addTarget(cutImageFilter);
        mTailRender.addTarget(screenEndPoint);
        cutImageFilter.addTarget(codecEndpoint);
    }


    /**
     * Only the references are stored. The planes reach the input at the next drawDataToDispalay,
     * so the caller's buffers must hold that frame's data until then.
     */
    public void updatePipLine(ByteBuffer mYByteBuffer, ByteBuffer mUVByteBufer) {
        this.mYByteBuffer = mYByteBuffer;
        this.mUVByteBufer = mUVByteBufer;
    }

    //======================================显示视频到屏幕=====================================================

    @Override
    protected void drawDataToDispalay() {
        if (pipeline != null) {
            if (nv21PreviewInput != null) {
                // The frame is set before onDrawFrame so this draw uses the latest planes. With no
                // pipeline nothing is set or drawn, but the parent draw still runs.
                nv21PreviewInput.setFrame(mYByteBuffer, mUVByteBufer);
            }
            pipeline.onDrawFrame();
        }
        super.drawDataToDispalay();
    }

    //=======================================图像像素值回调===================================
    @Override
    protected void drawDataToCodec() {
        // Reads the codec framebuffer filled during the last draw, and does nothing once release
        // has nulled the endpoint.
        if (codecEndpoint != null)
            codecEndpoint.rendFrameBufferToDisplay();
    }


    //===========================================dispose resource ===============================
    @Override
    public void release() {
        super.release();
        if (codecEndpoint != null) {
            codecEndpoint.destroy();
            codecEndpoint = null;
        }
        if (mUVByteBufer != null) {
            // clear only resets position and limit. Nulling the field drops this render's
            // reference.
            mUVByteBufer.clear();
            mUVByteBufer = null;
        }
        if (mYByteBuffer != null) {
            mYByteBuffer.clear();
            mYByteBuffer = null;
        }
        if (nv21PreviewInput != null) {
            nv21PreviewInput.destroy();
            nv21PreviewInput = null;
        }
    }

    @Override
    void updateSize(Size screenSize, boolean isFrontCam, int screenOrientation) {
        int screenWidth = screenSize.getWidth();
        int screenHeight = screenSize.getHeight();
        if (screenEndPoint != null) {
            screenEndPoint.setRenderSize(screenWidth, screenHeight);
        }
        if (codecEndpoint != null) {
            // The codec branch runs at the encode size whatever the screen size is, so the screen
            // and encoded outputs can differ in resolution.
            codecEndpoint.setRenderSize(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight);
        }
        if (cutImageFilter != null) {
            cutImageFilter.setRenderSize(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight);
        }
        if (nv21PreviewInput != null) {
            if (isFrontCam) {
                // The front camera gets 360 minus the orientation, for example 90 gives 270 and 0
                // gives 360.
                nv21PreviewInput.setRotation(360 - screenOrientation);
                nv21PreviewInput.setCameraFacing(2);
            } else {
                nv21PreviewInput.setRotation(screenOrientation);
                nv21PreviewInput.setCameraFacing(1);
            }
            nv21PreviewInput.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
        }
    }

    public Bitmap snapPicture(int rotation) {
        if (screenEndPoint != null) {
            // Returns null when there is no screen endpoint, as in AgoraCameraRender, which never
            // creates one.
            return screenEndPoint.readBitmap(rotation);
        } else {
            return null;
        }
    }

}
