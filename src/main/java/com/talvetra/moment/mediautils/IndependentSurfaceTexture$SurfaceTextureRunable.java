package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.gl.EGL14Wrapper;

/**
 * All EGL and SurfaceTexture calls run here, so the dummy context is only ever current on this one
 * thread.
 */
class IndependentSurfaceTexture$SurfaceTextureRunable extends Handler{

    public static final int MSG_CREATE_TEXTURE       = 1;
    public static final int MSG_DESTROY_TEXTURE      = 2;
    EGL14Wrapper dumyCtx;

    final IndependentSurfaceTexture parent;
    IndependentSurfaceTexture$SurfaceTextureRunable(IndependentSurfaceTexture obj, Looper looper) {
        super(looper);
        parent = obj;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case IndependentSurfaceTexture$SurfaceTextureRunable.MSG_CREATE_TEXTURE:{

                synchronized (parent.textureCreateObj) {

                    // The dummy context is created on the first create and kept until destroy. It
                    // shares objects with the caller's context.
                    if(dumyCtx == null){
                        dumyCtx = new EGL14Wrapper();
                        dumyCtx.createDummyScreenEgl(parent.mSharedContex != null ? parent.mSharedContex.mEGLContext : android.opengl.EGL14.EGL_NO_CONTEXT);
                    }
                    dumyCtx.makeCurrent();

                    // The external texture is made while the dummy context is current, then
                    // wrapped by the SurfaceTexture.
                    parent.mSurfaceTextureId    = EGL14Wrapper.createOneExternalTexture();
                    parent.mSurfaceTexture      = new SurfaceTexture(parent.mSurfaceTextureId);

                    if(parent.bufferWidth!=0 && parent.bufferHeight!=0){
                        parent.mSurfaceTexture.setDefaultBufferSize(parent.bufferWidth, parent.bufferHeight);
                    }

                    //通知离开
                    parent.isTextureCreated  = true;
                    parent.textureCreateObj.notifyAll();
                }
            }break;

            case IndependentSurfaceTexture$SurfaceTextureRunable.MSG_DESTROY_TEXTURE:{

                synchronized (parent.textureCreateObj) {
                    // Teardown order: release the SurfaceTexture, delete the texture with its
                    // context current, then destroy the context. The waiter sees the cleared flag
                    // only after this block leaves the lock.
                    if (parent.mSurfaceTexture != null) {
                        parent.mSurfaceTexture.release();
                        parent.mSurfaceTexture = null;
                    }

                    if (dumyCtx != null) {
                        dumyCtx.makeCurrent();
                        EGL14Wrapper.releaseTexture(parent.mSurfaceTextureId);
                    }

                    //通知离开
                    parent.isTextureCreated      = false;
                    parent.textureCreateObj.notifyAll();

                    // The context goes last, because the texture was deleted inside it just above.
                    if(dumyCtx!=null){
                        dumyCtx.releaseEgl();
                        dumyCtx = null;
                    }
                }
            }break;
        }
    }
}
