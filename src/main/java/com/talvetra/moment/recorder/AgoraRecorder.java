/*
 * Wraps an AgoraVideoClient created in initVideoClient and forwards pause, resume, surface,
 * texture and listener calls to it, doing nothing while no client exists. The preview
 * SurfaceTexture is held weakly: setPreviewDisplay or startPreview(SurfaceTexture) store it, and
 * startPreview() later hands it to the video client. Surface swaps and preview starts are
 * serialized on syncOp, which the superclass shares. A render texture listener set before
 * initVideoClient is applied when the client is created.
 */
package com.talvetra.moment.recorder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.support.annotation.Nullable;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.AgoraVideoClient;
import com.talvetra.moment.config.MRecorderActions.OnRecordStartListener;
import com.talvetra.moment.config.MRecorderActions.OnRecordStoppedListener;
import com.talvetra.moment.model.VideoFragment;

import java.lang.ref.WeakReference;

import lombok.SneakyThrows;

public class AgoraRecorder extends MomoRecorder {

    /**
     * Weak, so this holder does not keep the texture alive; it is cleared when replaced and on
     * release.
     */
    private WeakReference<SurfaceTexture> agoraHolder;
    AgoraVideoClient mAgroClient;
    RenderTextureListener mRenderTextureListener;

    /**
     * Stored even without a client so initVideoClient can pass it on later.
     */
    public void setRenderTextureListener(RenderTextureListener renderTextureListener) {
        mRenderTextureListener = renderTextureListener;
        if (mAgroClient != null)
            mAgroClient.setRenderTextureListener(mRenderTextureListener);
    }

    public void pause() {
        if (mAgroClient != null) {
            mAgroClient.pause();
        }
    }

    /**
     * Reports false when no client exists.
     */
    public boolean getPauseStatus() {
        if (mAgroClient != null)
            return mAgroClient.getPauseStatus();
        return false;
    }

    public void clearSurface() {
        if (mAgroClient != null) {
            mAgroClient.clearSurface();
        }
    }

    public void resume() {
        if (mAgroClient != null) {
            mAgroClient.resume();
        }
    }

    /**
     * Without a client the new texture is ignored and the old reference is kept.
     */
    public void updateSurface(SurfaceTexture texture) {
        synchronized (syncOp) {
            if (mAgroClient != null) {
                if (agoraHolder != null) {
                    agoraHolder.clear();
                }
                agoraHolder = new WeakReference<>(texture);
                mAgroClient.updateSurface(texture);
            }
        }
    }

    @Override
    public void startRecording(@Nullable String filepath) {



    }

    @Override
    public VideoFragment stopRecording() {
        return null;
    }

    @Override
    public void setOnRecordStartedListener(OnRecordStartListener listener) {

    }

    @Override
    public void setOnRecordStoppedListener(OnRecordStoppedListener listener) {

    }

    /**
     * use external surfaceTexture as a preview target
     */
    public void startPreview(SurfaceTexture surfaceTexture) {
        // The texture is stored even when no video client exists yet, so a later startPreview()
        // can use it.
        synchronized (syncOp) {
            agoraHolder = new WeakReference<>(surfaceTexture);

            if (mVideoClient != null) {
                mVideoClient.startPreview(surfaceTexture);
            }
        }
    }

    /**
     * Throws if no texture was stored or it has been collected; any failure is logged and
     * rethrown, with the checked exception passed through via SneakyThrows.
     */
    @SneakyThrows
    @Override
    public void startPreview() {
        synchronized (syncOp) {
            try {
                if (agoraHolder == null || agoraHolder.get() == null) {
                    throw new Exception("Invalid surfaceHolder");
                }

                mVideoClient.startPreview((SurfaceTexture)agoraHolder.get());
            } catch (Throwable e) {
                Log4Cam.e(e.getMessage());
                throw e;
            }
        }
    }

    @Override
    public void initVideoClient(MRCoreParameters coreParameters) {
        // The same object goes into both fields, so superclass calls through mVideoClient reach
        // this client.
        mAgroClient = new AgoraVideoClient(coreParameters);
        mVideoClient = mAgroClient;

        if (mRenderTextureListener != null)
            mAgroClient.setRenderTextureListener(mRenderTextureListener);
    }

    public void setPreviewDisplay(SurfaceTexture surfaceTexture)
    {
        synchronized (syncOp) {
            agoraHolder = new WeakReference<>(surfaceTexture);
        }
    }

    @Override
    public void release() {
        // After this, forwarding calls do nothing until initVideoClient runs again.
        super.release();

        mAgroClient = null;

        if (agoraHolder != null) {
            agoraHolder.clear();
        }
    }


    @Override
    public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener){
        if (mAgroClient != null)
            mAgroClient.setPreviewInfoListener(listener);
    }


    /**
     * Null texture objects are ignored.
     */
    public void  setTextureObj(Object textureObj) {
        if (mAgroClient != null && textureObj != null)
            mAgroClient.setAgroTexture(textureObj);
    }

    public interface RenderTextureListener {

        void onRenderTexture(int input, EGLContext ctx, int width, int height );
    }

}
