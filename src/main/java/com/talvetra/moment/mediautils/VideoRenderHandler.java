/*
 * Turns calls from any thread into messages on one HandlerThread, where dispatch invokes the
 * matching MediaProcessorCallback method, so callbacks run one at a time in the order they were
 * posted. start creates the thread and queues onStarted; exit queues onStoped, quits the looper
 * safely so everything already queued still runs, and then waits for the thread. post shares the
 * object lock with start and exit, so a request made after exit finds no handler and is dropped.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.core.glcore.config.Size;
import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * One render thread behind a sink: every request is queued in order and the callback runs on
 * that thread, so the EGL contexts made in onStarted are current-able in the later callbacks.
 */
public class VideoRenderHandler {
    /**
     * These are message codes; dispatch maps each to one callback method and ignores any other
     * value.
     */
    private static final int MSG_STARTED = 1;
    private static final int MSG_STOPED = 2;
    private static final int MSG_START_PREVIEW = 3;
    private static final int MSG_STOP_PREVIEW = 4;
    private static final int MSG_START_ENCODING = 5;
    private static final int MSG_STOP_ENCODING = 6;
    private static final int MSG_REQUEST_RENDER = 7;
    private static final int MSG_UPDATE_FILTERS = 8;
    private static final int MSG_SIZE_CHANGED = 9;
    private static final int MSG_RAW_IMAGE = 10;
    private static final int MSG_TEXTURE_IMAGE = 11;

    public interface MediaProcessorCallback {
        void onStarted();

        void onStoped();

        void onStartPreview();

        void onStopPreview();

        void onStartEncoding();

        void onStopEncoding();

        void onRequestRender();

        void onUpdateFilters();

        void onImageSizeChanged(Size sizeIn, Size sizeOut);

        void onRendingRawImage();

        void onRendingTextureImage(SurfaceTexture texture);
    }

    private MediaProcessorCallback mCallback;
    private HandlerThread mThread;
    private Handler mHandler;

    public void setMediaProcessorCallback(MediaProcessorCallback callback) {
        mCallback = callback;
    }

    /**
     * A second start while running does nothing; after exit, start makes a new thread.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("VideoRender" + StringUtil.getRandomString());
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
        // Queued first, so onStarted comes before every request posted later.
        post(MSG_STARTED, null);
    }

    /**
     * Runs onStoped after everything queued before it, then ends the thread.
     */
    public void exit() {
        HandlerThread thread;
        synchronized (this) {
            if (mThread == null) {
                return;
            }
            // Posted before quitSafely because the looper refuses new messages once asked to quit.
            post(MSG_STOPED, null);
            thread = mThread;
            thread.quitSafely();
            mThread = null;
            mHandler = null;
        }
        try {
            // Joined outside the lock, because a callback that posts needs that lock and would
            // otherwise stall until the timeout. After 3 s exit returns even if a callback is
            // still running.
            thread.join(3000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void post(int what, Object obj) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        }
    }

    private void dispatch(Message msg) {
        // Read once per message. With no callback set, the message is dropped, including onStarted
        // if the callback is set after start.
        MediaProcessorCallback cb = mCallback;
        if (cb == null) {
            return;
        }
        switch (msg.what) {
            case MSG_STARTED: cb.onStarted(); break;
            case MSG_STOPED: cb.onStoped(); break;
            case MSG_START_PREVIEW: cb.onStartPreview(); break;
            case MSG_STOP_PREVIEW: cb.onStopPreview(); break;
            case MSG_START_ENCODING: cb.onStartEncoding(); break;
            case MSG_STOP_ENCODING: cb.onStopEncoding(); break;
            case MSG_REQUEST_RENDER: cb.onRequestRender(); break;
            case MSG_UPDATE_FILTERS: cb.onUpdateFilters(); break;
            case MSG_SIZE_CHANGED:
                // This is the {in, out} pair built by handleVideoFormatChanged.
                Size[] sizes = (Size[]) msg.obj;
                cb.onImageSizeChanged(sizes[0], sizes[1]);
                break;
            case MSG_RAW_IMAGE: cb.onRendingRawImage(); break;
            case MSG_TEXTURE_IMAGE: cb.onRendingTextureImage((SurfaceTexture) msg.obj); break;
            default: break;
        }
    }

    public void updateFilters() {
        post(MSG_UPDATE_FILTERS, null);
    }

    /**
     * The frame itself stays with the sink (mCurFramePts); the render thread draws it.
     */
    public void handleVideoFrame(ByteBuffer buffer, int size, long presentationTimeUs) {
        // Each call queues its own message; frames are not merged, so n frames give n
        // onRendingRawImage calls.
        post(MSG_RAW_IMAGE, null);
    }

    public void handleVideoFormatChanged(Size sizeIn, Size sizeOut) {
        post(MSG_SIZE_CHANGED, new Size[]{sizeIn, sizeOut});
    }

    public void handleTextureFrame(SurfaceTexture texture) {
        // The texture travels on the message and is handed to onRendingTextureImage on the render
        // thread.
        post(MSG_TEXTURE_IMAGE, texture);
    }

    public void startPreview() {
        post(MSG_START_PREVIEW, null);
    }

    public void stopPreview() {
        post(MSG_STOP_PREVIEW, null);
    }

    public void startEncoding() {
        post(MSG_START_ENCODING, null);
    }

    public void stopEncoding() {
        post(MSG_STOP_ENCODING, null);
    }

    public void requestRender() {
        post(MSG_REQUEST_RENDER, null);
    }
}
