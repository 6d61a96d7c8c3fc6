/*
 * Creates an EGL context that shares a caller-supplied parent context on a dedicated handler
 * thread, and blocks the caller until that thread reports it. Create and release each post a
 * message to SharedEglContexRunable, then poll under eglContexSynObj for isContexCreated to
 * change.
 */
package com.talvetra.moment.mediautils;

import android.opengl.EGLContext;
import android.os.HandlerThread;

import com.core.glcore.gl.EGL14Wrapper;

public class SharedEglContex {
    Object eglContexSynObj = new Object();

    EGLContext shareContex;

    EGL14Wrapper mSharedContex;

    HandlerThread mShareContexHandler;
    SharedEglContexRunable mShareContexRunable;
    boolean isContexCreated = false;
    // cleared on release so that a pending create stops waiting
    boolean waitFlag = true;

    public EGL14Wrapper createSharedEglContex(EGLContext parentContex)
    {
        if(mShareContexHandler == null)
        {
            waitFlag = true;
            mShareContexHandler = new HandlerThread("ShareEglContexHandler"+System.currentTimeMillis());
            mShareContexHandler.start();
        }
        if(mShareContexRunable == null)
        {
            mShareContexRunable = new SharedEglContexRunable(this, mShareContexHandler.getLooper());
        }
        // Store the parent before posting, because the handler thread reads shareContex when it
        // builds the wrapper.
        shareContex = parentContex;
        if(mShareContexHandler == null || mShareContexRunable == null)
            return mSharedContex;
        mShareContexRunable.sendMessage(mShareContexRunable.obtainMessage(SharedEglContexRunable.MSG_CREATE_SHARED_CONTEX));
        synchronized (eglContexSynObj)
        {

            // Timed 10 ms waits recheck waitFlag even with no notify. The method returns the
            // wrapper built on the handler thread, or null if release cleared waitFlag first.
            while (!isContexCreated && waitFlag)
            {
                try {
                    eglContexSynObj.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mSharedContex;
        }
    }

    public void releaseSharedEglConetx()
    {
        if(mShareContexHandler == null || mShareContexRunable == null)
            return;
        // Clearing waitFlag first lets a create still polling on another thread stop waiting.
        waitFlag = false;
        mShareContexRunable.sendMessage(mShareContexRunable.obtainMessage(SharedEglContexRunable.MSG_DESTROY_SHARED_CONTEX));
        synchronized (eglContexSynObj)
        {
            while (isContexCreated)
            {
                try {
                    eglContexSynObj.wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mShareContexHandler.quit();
        // Nulling both fields makes the next create start a fresh thread and handler.
        mShareContexRunable = null;
        mShareContexHandler = null;
    }

}
