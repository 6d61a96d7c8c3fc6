/*
 * Builds an NV21 camera pipeline whose output goes only into off-screen framebuffers and never to
 * a screen endpoint. Frames leave the tail through srcFramebuf, whose texture
 * getFrameBufferTextureId exposes, then pass through the cut filter into the codec endpoint.
 * Drawing and the codec readback are inherited from CameraInputRender.
 */
package com.talvetra.moment.render;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.talvetra.moment.gpufilter.GLCutImageFilter;
import com.talvetra.moment.gpufilter.GLOnFrameBufferEndpoint;

import project.android.imageprocessing.b.b.PassThroughFilter;
import project.android.imageprocessing.d.NV21PreviewInput;

public class AgoraCameraRender extends CameraInputRender {
    GLOnFrameBufferEndpoint srcFramebuf;

    public AgoraCameraRender(MRCoreParameters mrCoreParameters) {
        super(mrCoreParameters);
    }

    @Override
    protected void initInternalFilter() {
        nv21PreviewInput = new NV21PreviewInput();
        codecEndpoint = new GLOnFrameBufferEndpoint();
        srcFramebuf = new GLOnFrameBufferEndpoint();
        cutImageFilter = new GLCutImageFilter();
        mTailRender = new PassThroughFilter();

        mRootRender = nv21PreviewInput;

        // The chain runs from the tail to srcFramebuf, then cutImageFilter, then codecEndpoint.
        // screenEndPoint is never assigned here, so the inherited snapPicture returns null.
        mTailRender.addTarget(srcFramebuf);
        cutImageFilter.addTarget(codecEndpoint);
        srcFramebuf.addTarget(cutImageFilter);
    }

    /**
     * The parent release leaves srcFramebuf and the cut filter built here, so they are destroyed
     * too.
     */
    @Override
    public void release() {
        super.release();
        if (srcFramebuf != null) {
            srcFramebuf.destroy();
            srcFramebuf = null;
        }
        if (cutImageFilter != null) {
            cutImageFilter.destroy();
            cutImageFilter = null;
        }
    }

    public int getFrameBufferTextureId() {
        // Yields 0, the texture name GL never hands out, once release has nulled srcFramebuf.
        return srcFramebuf != null ? srcFramebuf.getFrameBufferTextureId() : 0;
    }

    @Override
    void updateSize(Size screenSize, boolean isFrontCam, int screenOrientation) {
        int screenWidth = screenSize.getWidth();
        int screenHeight = screenSize.getHeight();

        // The cut filter is sized to the screen rather than to the encode size the parent uses,
        // and codecEndpoint is not resized in this override.
        if (cutImageFilter != null) {
            cutImageFilter.setRenderSize(screenWidth, screenHeight);
        }

        if (nv21PreviewInput != null) {
            if (isFrontCam) {
                // The front camera gets 360 minus the orientation, so 90 gives 270 and 0 gives
                // 360. The facing values 2 and 1 are passed as they stand.
                nv21PreviewInput.setRotation(360 - screenOrientation);
                nv21PreviewInput.setCameraFacing(2);
            } else {
                nv21PreviewInput.setRotation(screenOrientation);
                nv21PreviewInput.setCameraFacing(1);
            }
            nv21PreviewInput.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
        }
    }
}
