/*
 * Creates a SurfaceTexture on its own HandlerThread, inside an offscreen EGL context that shares
 * the given context, and blocks the caller until that thread has made it. createSurfaceTexture
 * starts the thread lazily, posts a create message and waits on textureCreateObj until
 * isTextureCreated or textureWaitFlag is set. releaseSurfaceTexture posts a destroy message, waits
 * until isTextureCreated clears, then quits the thread. The handler writes the flags and texture
 * fields under textureCreateObj, and a buffer size set earlier is applied when the texture is
 * created.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.gl.EGL14Wrapper;

public class IndependentSurfaceTexture {

    /**
     * eglCtx may be null; the dummy context is then created with EGL_NO_CONTEXT and shares
     * nothing.
     */
    public IndependentSurfaceTexture(EGL14Wrapper eglCtx){
        mSharedContex   = eglCtx;
    }

    /**
     * The size is stored so a later create applies it, and it is applied at once if a texture
     * already exists.
     */
    public void setDefaultBufferSize(int w, int h){
        bufferWidth     = w;
        bufferHeight    = h;

        if(mSurfaceTexture != null){
            mSurfaceTexture.setDefaultBufferSize(bufferWidth, bufferHeight);
        }
    }

    /**
     * Holds a valid id only after createSurfaceTexture has returned a texture.
     */
    public int getmSurfaceTextureId(){return mSurfaceTextureId;}

    SurfaceTextureRunable mTextureRunable;

    /**
     * isTextureCreated is set by the texture thread; textureWaitFlag is set by release so that a
     * caller waiting in create stops waiting.
     */
    boolean                 isTextureCreated        = false;
    boolean                 textureWaitFlag         = false;

    /**
     * Monitor for both waits and for every handler write to the shared fields.
     */
    Object                  textureCreateObj        = new Object();
    EGL14Wrapper            mSharedContex           = null;
    HandlerThread           mTextureHandler         = null;

    SurfaceTexture          mSurfaceTexture;
    int                     mSurfaceTextureId;
    int                     bufferWidth             = 0;
    int                     bufferHeight            = 0;

    public SurfaceTexture createSurfaceTexture(){
        // The thread and handler are created once and reused by later calls until release clears
        // them.
        if(mTextureHandler == null){
            mTextureHandler = new HandlerThread("Texturhandler");
            mTextureHandler.start();
        }

        if(mTextureRunable == null){
            mTextureRunable = new SurfaceTextureRunable(this, mTextureHandler.getLooper());
        }

        SurfaceTexture surfaceTexture;
        if(mTextureRunable!=null && mTextureHandler != null) {
            // A release before this call left textureWaitFlag set; this call waits again.
            textureWaitFlag = false;
            mTextureRunable.sendMessage(mTextureRunable.obtainMessage(SurfaceTextureRunable.MSG_CREATE_TEXTURE));

            // wait for the texture thread to create the texture
            synchronized (textureCreateObj){
                // wait(10) wakes every 10 ms, so the loop rechecks the flags even if a notify
                // comes before the wait starts.
                while(!isTextureCreated && !textureWaitFlag) {
                    try {
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The texture is read under the lock the handler wrote it under, so the caller
                // sees the new object.
                surfaceTexture = mSurfaceTexture;
            }
        } else {
            surfaceTexture = mSurfaceTexture;
        }

        return surfaceTexture;
    }

    /**
     * Does nothing if no texture thread exists, for example before the first create or after an
     * earlier release.
     */
    public void releaseSurfaceTexture(){
        if(mTextureHandler != null && mTextureRunable != null){
            // Setting the flag before posting lets a concurrent create stop waiting.
            textureWaitFlag = true;
            mTextureRunable.sendMessage(mTextureRunable.obtainMessage(SurfaceTextureRunable.MSG_DESTROY_TEXTURE));

            synchronized (textureCreateObj){
                // Messages run in order, so the destroy runs after any pending create and this
                // wait ends once it clears the flag.
                while(isTextureCreated) {
                    try {
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The thread quits only after the destroy has run, so the destroy message is not
            // dropped.
            mTextureHandler.quit();
            mTextureRunable     = null;
            mTextureHandler     = null;
        }
    }

    static class SurfaceTextureRunable extends Handler{

        public static final int MSG_CREATE_TEXTURE       = 1;
        public static final int MSG_DESTROY_TEXTURE      = 2;
        /**
         * Created on the first create and kept until destroy; making it current on this thread
         * puts the texture in a context that shares with mSharedContex.
         */
        EGL14Wrapper dumyCtx;

        final IndependentSurfaceTexture parent;
        SurfaceTextureRunable(IndependentSurfaceTexture obj, Looper looper) {
            super(looper);
            parent = obj;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SurfaceTextureRunable.MSG_CREATE_TEXTURE:{

                    synchronized (parent.textureCreateObj) {

                        if(dumyCtx == null){
                            dumyCtx = new EGL14Wrapper();
                            dumyCtx.createDummyScreenEgl(parent.mSharedContex != null ? parent.mSharedContex.mEGLContext : android.opengl.EGL14.EGL_NO_CONTEXT);
                        }
                        dumyCtx.makeCurrent();

                        parent.mSurfaceTextureId    = EGL14Wrapper.createOneExternalTexture();
                        parent.mSurfaceTexture      = new SurfaceTexture(parent.mSurfaceTextureId);

                        // A zero width or height means no size was set, so the texture keeps its
                        // default size.
                        if(parent.bufferWidth!=0 && parent.bufferHeight!=0){
                            parent.mSurfaceTexture.setDefaultBufferSize(parent.bufferWidth, parent.bufferHeight);
                        }

                        //通知离开
                        parent.isTextureCreated  = true;
                        parent.textureCreateObj.notifyAll();
                    }
                }break;

                case SurfaceTextureRunable.MSG_DESTROY_TEXTURE:{

                    synchronized (parent.textureCreateObj) {
                        // The SurfaceTexture is released before its GL texture id is deleted.
                        if (parent.mSurfaceTexture != null) {
                            parent.mSurfaceTexture.release();
                            parent.mSurfaceTexture = null;
                        }

                        // The dummy context is made current so releaseTexture deletes the id in
                        // the context that created it.
                        if (dumyCtx != null) {
                            dumyCtx.makeCurrent();
                            EGL14Wrapper.releaseTexture(parent.mSurfaceTextureId);
                        }

                        //通知离开
                        parent.isTextureCreated      = false;
                        parent.textureCreateObj.notifyAll();

                        // The EGL context is torn down after waiters are notified, still under the
                        // lock, so the next create builds a fresh one.
                        if(dumyCtx!=null){
                            dumyCtx.releaseEgl();
                            dumyCtx = null;
                        }
                    }
                }break;
            }
        }
    }
}
