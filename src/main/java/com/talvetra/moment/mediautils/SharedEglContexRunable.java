/*
 * Handler on the owner's worker looper that builds and releases the shared EGL wrapper on that
 * thread. Each message changes the owner's fields inside eglContexSynObj and calls notifyAll, so
 * the owner's polling loops see the new isContexCreated at once.
 */
package com.talvetra.moment.mediautils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.gl.EGL14Wrapper;

class SharedEglContexRunable extends Handler {
    public static final int MSG_CREATE_SHARED_CONTEX = 1;
    public static final int MSG_DESTROY_SHARED_CONTEX = 2;
    EGL14Wrapper dumyCtx;
    final SharedEglContex owner;

    SharedEglContexRunable(SharedEglContex contex, Looper looper) {
        super(looper);
        owner = contex;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_CREATE_SHARED_CONTEX:
                synchronized (owner.eglContexSynObj) {
                    // A repeated create keeps the existing wrapper and only sets the flag again.
                    if (owner.mSharedContex == null) {
                        owner.mSharedContex = new EGL14Wrapper();
                        // Built here rather than in the caller so the context belongs to this
                        // worker thread.
                        owner.mSharedContex.createDummyScreenEgl(owner.shareContex);
                    }
                    owner.isContexCreated = true;
                    owner.eglContexSynObj.notifyAll();
                }
                break;
            case MSG_DESTROY_SHARED_CONTEX:
                synchronized (owner.eglContexSynObj) {
                    // With no wrapper, destroy still clears the flag and notifies, so a waiting
                    // release returns.
                    if (owner.mSharedContex != null) {
                        owner.mSharedContex.releaseEgl();
                        owner.mSharedContex = null;
                    }
                    owner.isContexCreated = false;
                    owner.eglContexSynObj.notifyAll();
                }
                break;
            default:
                break;
        }
    }


}
