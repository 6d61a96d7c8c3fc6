package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.HandlerThread;

import com.core.glcore.gl.EGL14Wrapper;

/**
 * Owns a SurfaceTexture built on its own thread, under a dummy EGL context made from the given
 * wrapper's context.
 */
public class IndependentSurfaceTexture {

    public IndependentSurfaceTexture(EGL14Wrapper eglCtx){
        mSharedContex   = eglCtx;
    }

    /**
     * The size is kept for textures created later and is applied now if a texture already exists.
     */
    public void setDefaultBufferSize(int w, int h){
        bufferWidth     = w;
        bufferHeight    = h;

        if(mSurfaceTexture != null){
            mSurfaceTexture.setDefaultBufferSize(bufferWidth, bufferHeight);
        }
    }

    public int getmSurfaceTextureId(){return mSurfaceTextureId;}

    IndependentSurfaceTexture$SurfaceTextureRunable mTextureRunable;

    boolean                 isTextureCreated        = false;
    boolean                 textureWaitFlag         = false;

    Object                  textureCreateObj        = new Object();
    EGL14Wrapper            mSharedContex           = null;
    HandlerThread           mTextureHandler         = null;

    SurfaceTexture          mSurfaceTexture;
    int                     mSurfaceTextureId;
    int                     bufferWidth             = 0;
    int                     bufferHeight            = 0;

    /**
     * Blocks until the texture thread has built the texture, or until release has set
     * textureWaitFlag. In the second case it may return null.
     */
    public SurfaceTexture createSurfaceTexture(){
        if(mTextureHandler == null){
            mTextureHandler = new HandlerThread("Texturhandler");
            mTextureHandler.start();
        }

        if(mTextureRunable == null){
            mTextureRunable = new IndependentSurfaceTexture$SurfaceTextureRunable(this, mTextureHandler.getLooper());
        }

        SurfaceTexture surfaceTexture;
        if(mTextureRunable!=null && mTextureHandler != null) {
            // A release before this call left textureWaitFlag set; this call waits again.
            textureWaitFlag = false;
            mTextureRunable.sendMessage(mTextureRunable.obtainMessage(1));

            // wait for the texture thread to create the texture
            synchronized (textureCreateObj){
                // The 10 ms timeout rechecks textureWaitFlag, which release sets without holding
                // the lock.
                while(!isTextureCreated && !textureWaitFlag) {
                    try {
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                surfaceTexture = mSurfaceTexture;
            }
        } else {
            surfaceTexture = mSurfaceTexture;
        }

        return surfaceTexture;
    }

    /**
     * Waits for the texture thread to destroy the texture and context before quitting its looper,
     * because quit() would drop the destroy message.
     */
    public void releaseSurfaceTexture(){
        if(mTextureHandler != null && mTextureRunable != null){
            // Set first, so a create call blocked on another thread stops waiting.
            textureWaitFlag = true;
            mTextureRunable.sendMessage(mTextureRunable.obtainMessage(2));

            synchronized (textureCreateObj){
                while(isTextureCreated) {
                    try {
                        textureCreateObj.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            mTextureHandler.quit();
            mTextureRunable     = null;
            mTextureHandler     = null;
        }
    }
}
