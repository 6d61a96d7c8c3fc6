/*
 * Renders external-texture input into a framebuffer container and reads the processed frames back
 * as raw bytes. A pass-through tail feeds both the screen and a crop filter whose output goes to a
 * raw data endpoint. The endpoint's listener copies each frame into a heap buffer, which
 * getFrameBuffer returns.
 */
package com.talvetra.moment.render;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.talvetra.moment.gpufilter.DrawTexture2FrameBufferInput;
import com.talvetra.moment.gpufilter.FrameBufferContainer;
import com.talvetra.moment.gpufilter.GLCutImageFilter;

import java.nio.ByteBuffer;

import project.android.imageprocessing.a.ScreenEndpoint;
import project.android.imageprocessing.b.b.PassThroughFilter;
import project.android.imageprocessing.f.RawDataEndpoint;
import project.android.imageprocessing.f.RawDataListener;

public class TextureInputAndRawDataoutputRender extends ExternTextureInputRender{

    RawDataEndpoint fileEndpoint;
    ByteBuffer buf;
    public TextureInputAndRawDataoutputRender(MRCoreParameters params) {
        super(params);
    }

    @Override
    protected void initInternalFilter() {

        textureInput = new DrawTexture2FrameBufferInput();
        frameBuffer =  new FrameBufferContainer();
        mRootRender = frameBuffer;

        // Frames leave through mTailRender, so whatever the base class connects upstream reaches
        // both outputs through it.
        mTailRender = new PassThroughFilter();
        screenEndPoint =  new ScreenEndpoint();
        fileEndpoint = new RawDataEndpoint();
        // The copy buffer is made again whenever a frame's capacity differs from it, so each frame
        // is copied whole.
        fileEndpoint.listener = new RawDataListener(){

            @Override
            public void outputData(ByteBuffer bf, long time) {
              if(buf == null || buf.capacity() != bf.capacity()){
                  buf = ByteBuffer.allocate(bf.capacity());
              }
                buf.position(0);
                bf.position(0);
                // Reads as many bytes as buf's backing array holds from bf, starting at 0, into
                // that array; buf's own position stays at 0.
                bf.get(buf.array());
            }
        };
        cutImageFilter = new GLCutImageFilter();
        mTailRender.addTarget(screenEndPoint);
        mTailRender.addTarget(cutImageFilter);
        cutImageFilter.addTarget(fileEndpoint);
    }

    @Override
    void updateSize(Size cameraSize,boolean isFrontCamera,int cameraOrientation) {
        super.updateSize(cameraSize,isFrontCamera,cameraOrientation);
        if(fileEndpoint != null){
            fileEndpoint.setRenderSize(mrCoreParameters.encodeWidth,mrCoreParameters.encodeHeight);
        }
    }

    @Override
    public ByteBuffer getFrameBuffer(){
        if(buf != null){
            return buf;
        }
        return null;
    }
}
