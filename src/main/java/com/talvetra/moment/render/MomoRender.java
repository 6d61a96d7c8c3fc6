/*
 * Builds and runs an OpenGL ES pipeline that takes camera frames either as NV21 byte buffers or as
 * an external OES texture from a SurfaceTexture. The frames go through an optional selectable
 * filter and then fan out to a screen endpoint and to a crop filter that feeds an encoder
 * framebuffer endpoint. prepare builds the graph for the chosen input type, and updateCamera
 * queues the size and rotation setup that runs on the next draw. Each frame, the caller supplies
 * input through updatePipLine or drawDatatoFrameBuffer, renders the graph with drawFrame, then
 * draws the encoder output with drawCodecFrame. release tears everything down.
 */
package com.talvetra.moment.render;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.gpufilter.DrawTexture2FrameBufferInput;
import com.talvetra.moment.gpufilter.FrameBufferContainer;
import com.talvetra.moment.gpufilter.GLCutImageFilter;
import com.talvetra.moment.gpufilter.GLOnFrameBufferEndpoint;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.a.RenderPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.d.NV21PreviewInput;
import project.android.imageprocessing.f.RawDataEndpoint;
import project.android.imageprocessing.f.RawDataListener;

public class MomoRender {

    private static final String TAG = "MomoRender";
    /**
     * Holds -12345 only until createTexture stores a real GL texture name here.
     */
    private int mTextureID = -12345;
    private SurfaceTexture mSurfaceTexture;
    RenderPipeline pipeline;
    private BasicFilter selectFilter;
    private  project.android.imageprocessing.d.GLTextureOutputRenderer mRootRender = null;
    DrawTexture2FrameBufferInput textureInput;
    GLOnFrameBufferEndpoint codecEndpoint;
    RawDataEndpoint  yuvFileEndpoint;
    GLCutImageFilter cutImageFilter;
    FrameBufferContainer frameBuffer;
    public ByteBuffer mYByteBuffer;
    public ByteBuffer mUVByteBufer;
    NV21PreviewInput nv21PreviewInput;
    project.android.imageprocessing.a.ScreenEndpoint screenEndPoint;
    /**
     * Tasks in mRunOnDraw run at the start of drawFrame, drawCodecFrame and both
     * drawDatatoFrameBuffer overloads, while tasks in mRunOnDrawEnd run only after drawFrame; both
     * queues are guarded by their own monitors so tasks can be posted from any thread.
     */
    private final Queue<Runnable> mRunOnDraw;
    private final Queue<Runnable> mRunOnDrawEnd;
    /**
     * These defaults are kept only when the constructor gets null parameters; otherwise they take
     * the configured preview size and set the pipeline's default render size.
     */
    private int previewWidth = 352;
    private int previewHeight=640;
    private float mZoom=1.0f;

    RawDataListener listener;

    public static final int INPUT_SOURCE_TYPE_NV21        = 0;
    public static final int INPUT_SOURCE_TYPE_SURFACETEXTURE  = 1;
    public static final int INPUT_SOURCE_TYPE_YUV420P   = 2;

    private PointF previewScale =new PointF(16,9);
    MRCoreParameters mrCoreParameters = null;
    /**
     * The SurfaceTexture transform is read only on the first drawDatatoFrameBuffer call and then
     * reused for every later frame.
     */
    private float[] mTextureMatrix = null;
    int mInputSourceType = MomoRender.INPUT_SOURCE_TYPE_NV21;


    public MomoRender(MRCoreParameters params){
        this.mrCoreParameters = params;
        if (this.mrCoreParameters != null) {
            previewWidth =this.mrCoreParameters.previewVideoWidth;
            previewHeight = this.mrCoreParameters.previewVideoHeight;
        }
        mRunOnDraw = new LinkedList();
        mRunOnDrawEnd = new LinkedList();
    }

    public void setPreviewScale(PointF scale) {
        this.previewScale = scale;
    }

    public void setPreviewZoom(float zoom){
        mZoom = zoom;
    }

    /**
     * Returns true only if initPipline built a root node for the current input type.
     */
    public boolean prepare(MRConfig config, BasicFilter filter) {
        initPipline(filter);
        return  mRootRender != null;
    }

    /**
     * The input type must be set before initPipline, because it decides which root node is built.
     * The other overload keeps the current type, NV21 by default. A type without a root node
     * (YUV420P) builds nothing and returns false.
     */
    public boolean prepare(MRConfig config, BasicFilter filter,int input_source_type) {
        mInputSourceType = input_source_type;
        initPipline(filter);
        return  mRootRender != null;
    }


    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }
    /**
     * The queue's lock is held while every task runs, so posts from other threads wait until
     * draining ends, and a task that posts to the same queue has its task run in this same loop.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * The root node is the only part that depends on the input type. For SurfaceTexture input,
     * textureInput is not attached to the graph; it is drawn separately by drawDatatoFrameBuffer,
     * and the FrameBufferContainer root picks up its output texture in drawFrame.
     */
    private void initPipline(BasicFilter filter){
        if(mInputSourceType == INPUT_SOURCE_TYPE_NV21){
            nv21PreviewInput = new NV21PreviewInput ();
            mRootRender = nv21PreviewInput;
        }
        else if(mInputSourceType == INPUT_SOURCE_TYPE_SURFACETEXTURE){
            textureInput = new DrawTexture2FrameBufferInput();
            frameBuffer =  new FrameBufferContainer();
            mRootRender = frameBuffer;
        }
        else if(mInputSourceType == INPUT_SOURCE_TYPE_YUV420P){
            // No input here draws YUV420P frames, so there is no root to build the graph on.
            mRootRender = null;
            return;
        }
        // Graph shape: root, then the filter if one is given, then both the screen endpoint and
        // the crop filter, which in turn feeds the encoder endpoint.
        RenderPipeline pipe = new RenderPipeline ();
        pipe.setDefaultRenderSize(previewWidth, previewHeight);
        codecEndpoint = new GLOnFrameBufferEndpoint();
        screenEndPoint =  new project.android.imageprocessing.a.ScreenEndpoint();
        cutImageFilter = new GLCutImageFilter();
        if(filter != null){
            this.selectFilter = filter;
            mRootRender.addTarget(this.selectFilter);
            selectFilter.addTarget(screenEndPoint);
            selectFilter.addTarget(cutImageFilter);
        }
        else{
            mRootRender.addTarget(screenEndPoint);
            mRootRender.addTarget(cutImageFilter);
        }

        cutImageFilter.addTarget(codecEndpoint);
        pipe.addRootRenderer(mRootRender);
        pipe.startRendering();
        pipeline = pipe;
    }

    public void addFilterToDestroy(BasicFilter f){
        if(pipeline != null){
            pipeline.addFilterToDestroy(f);
        }
    }

    public int getTextureId() {
        return mTextureID;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void updateFrame() {
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Needs a pipeline from prepare, because pipeline and mRootRender are used without checks, and
     * a null argument leaves the graph as it is.
     */
    public void selectFilter(BasicFilter new_filter) {
        if (null != new_filter) {

            if (null != selectFilter) {
                // The old filter is detached and handed to the pipeline to destroy later rather
                // than destroyed here.
                selectFilter.clearTarget();
                pipeline.addFilterToDestroy(selectFilter);
            }

            selectFilter = new_filter;

            // The root's targets are cleared and rewired, so the new filter sits between the root
            // and both outputs.
            mRootRender.clearTarget();
            if(selectFilter == null){
                mRootRender.addTarget(screenEndPoint);
                mRootRender.addTarget(cutImageFilter);
            }
            else{
                mRootRender.addTarget(selectFilter);
                selectFilter.addTarget(screenEndPoint);
                selectFilter.addTarget(cutImageFilter);
            }
        }
    }

    /**
     * Only the references are stored, not copies; the NV21 input reads them on the next drawFrame,
     * so the buffers must stay unchanged until then.
     */
    public void updatePipLine(ByteBuffer yBuf, ByteBuffer uvBuf){
        mYByteBuffer = yBuf;
        mUVByteBufer = uvBuf;
    }


    public void drawOutputFrame(){

        if(yuvFileEndpoint!=null){
           yuvFileEndpoint.onDrawFrame();
        }
    }


    /**
     * Renders the encoder endpoint's framebuffer to whatever surface is current, after running any
     * queued setup.
     */
    public void drawCodecFrame(){
        runAll(mRunOnDraw);
        if(codecEndpoint!=null){
            codecEndpoint.rendFrameBufferToDisplay();
        }
    }

    /**
     * Passes the latest input to the root node, renders the whole graph, and then drains the end
     * queue; the end queue is drained even when no pipeline exists.
     */
    public void drawFrame(int textureId) {
        runAll(mRunOnDraw);
        if (pipeline != null) {

            if(mInputSourceType == INPUT_SOURCE_TYPE_NV21){
                if(nv21PreviewInput != null){
                    nv21PreviewInput.setFrame(mYByteBuffer,mUVByteBufer);
                }
            }
            else if(mInputSourceType == INPUT_SOURCE_TYPE_SURFACETEXTURE){
                if(frameBuffer != null && textureInput !=null){
                    // For texture input, drawDatatoFrameBuffer must run before drawFrame in each
                    // frame, so that textureInput's output texture holds the current camera image.
                    frameBuffer.setInputTextureId(textureInput.getTextOutID());
                }
            }
            pipeline.onDrawFrame();
        }
        runAll(mRunOnDrawEnd);
    }


    /**
     * Uses a SurfaceTexture and texture id supplied by the caller, whereas the no-argument
     * overload uses the ones from createTexture, which must therefore have run first.
     */
    public void drawDatatoFrameBuffer(SurfaceTexture texture, int textId){
        runAll(mRunOnDraw);
        if(mInputSourceType == INPUT_SOURCE_TYPE_SURFACETEXTURE){
            if(textureInput !=null){
                textureInput.setTextureID(textId);
                if (mTextureMatrix == null) {
                    mTextureMatrix = new float[16];
                    texture.getTransformMatrix(mTextureMatrix);
                    textureInput.setTextureMatrix(mTextureMatrix);
                }
                textureInput.onDrawFrame();
            }
        }
    }


    public void drawDatatoFrameBuffer(){
        runAll(mRunOnDraw);
        if(mInputSourceType == INPUT_SOURCE_TYPE_SURFACETEXTURE){
            if(textureInput !=null){
                textureInput.setTextureID(mTextureID);
                if (mTextureMatrix == null) {
                    mTextureMatrix = new float[16];
                    mSurfaceTexture.getTransformMatrix(mTextureMatrix);
                    textureInput.setTextureMatrix(mTextureMatrix);
                }
                textureInput.onDrawFrame();
            }
        }
    }


    /**
     * Must run on a thread with a current GL context. It makes one texture name, binds it as
     * GL_TEXTURE_EXTERNAL_OES (the target a SurfaceTexture writes to), and sets nearest
     * minification, linear magnification and edge clamping.
     */
    public SurfaceTexture createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        mTextureID = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        checkGlError("glTexParameter");

        mSurfaceTexture = new SurfaceTexture(mTextureID);
        return mSurfaceTexture;
    }

    public void surfaceCreated() {
       mSurfaceTexture = createTexture();
    }

    /**
     * The SurfaceTexture is released first, and any throwable from that is swallowed so the rest
     * of the teardown still runs. Queued tasks are discarded and never run.
     */
    public void release() {

        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
        } catch (Throwable ignored) {
        }
        mSurfaceTexture = null;

        if(pipeline != null){
            pipeline.onDestroy();
            pipeline = null;
        }
        if(codecEndpoint != null){
            codecEndpoint.destroy();
            codecEndpoint = null;
        }
        if(yuvFileEndpoint != null){
            yuvFileEndpoint.destroy();
            yuvFileEndpoint = null;
        }
        if(selectFilter !=null){
            selectFilter.destroy();
            selectFilter =null;
        }
        if(textureInput != null){
            textureInput.destroy();
            textureInput = null;
        }
        if(frameBuffer != null){
            frameBuffer.destroy();
            frameBuffer = null;
        }

        if(cutImageFilter != null){
            cutImageFilter.destroy();
            cutImageFilter = null;
        }

        if(mUVByteBufer != null){
            // ByteBuffer.clear only resets position and limit; the buffers are released by
            // dropping the references.
            mUVByteBufer.clear();
            mUVByteBufer = null;
        }
        if(mYByteBuffer != null){
            mYByteBuffer.clear();
            mYByteBuffer = null;
        }

        if(mRunOnDraw != null){
            mRunOnDraw.clear();
        }
        if(mRunOnDrawEnd != null){
            mRunOnDrawEnd.clear();
        }
    }

    public void checkGlError(String op) {
        int error;
        // glGetError returns one error flag per call, so looping drains every pending flag; each
        // is logged, and nothing is thrown.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log4Cam.e(TAG, op + ": glError " + error);
        }
    }

    public void updateCamera(final Size cameraSize, final boolean isFrontCamera, final int cameraOrientation) {
        // Pending draw tasks are dropped first, so only the most recent camera setup runs, along
        // with anything posted after it.
        synchronized (mRunOnDraw){
            mRunOnDraw.clear();
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int width = cameraSize.getWidth();
                int height = cameraSize.getHeight();
                // The screen endpoint takes the camera size, the encoder endpoint and crop filter
                // take the encode size, and the input node takes the preview size.
                screenEndPoint.setRenderSize(width, height);
                if(codecEndpoint != null) {
                    codecEndpoint.setRenderSize(mrCoreParameters.encodeWidth,mrCoreParameters.encodeHeight);
                    cutImageFilter.setRenderSize(mrCoreParameters.encodeWidth,mrCoreParameters.encodeHeight);
                }
               if (mInputSourceType == INPUT_SOURCE_TYPE_SURFACETEXTURE) {
                   // A zero orientation is skipped instead of being turned into 360; for example,
                   // 90 becomes 270.
                   if(cameraOrientation!= 0) {
                       textureInput.changeCurRotation(360 - cameraOrientation);
                   }
                    textureInput.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
                    frameBuffer.setRenderSize(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight);
               }
               else if(mInputSourceType == INPUT_SOURCE_TYPE_NV21){
                    // The front camera is rotated by the opposite angle, so 270 becomes 90 with
                    // facing value 2, while the back camera keeps its orientation as given with
                    // facing value 1.
                    if(isFrontCamera){
                        nv21PreviewInput.setRotation(360-cameraOrientation);
                        nv21PreviewInput.setCameraFacing(2);
                    }
                    else{
                        nv21PreviewInput.setRotation(cameraOrientation);
                        nv21PreviewInput.setCameraFacing(1);
                    }
                    nv21PreviewInput.setRenderSize(mrCoreParameters.previewVideoWidth ,mrCoreParameters.previewVideoHeight);
                }
            }
        });
    }

}
