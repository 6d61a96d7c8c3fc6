package com.dorviria.presenter;

import android.graphics.SurfaceTexture;

import com.dorviria.gl.GLThread;
import com.dorviria.widget.GLTextureView.IGLRender;

/**
 * Callbacks from onSurfaceTextureAvailable onward match those of
 * TextureView.SurfaceTextureListener, so a view can forward its listener calls here.
 */
public interface IGLPresenter {

    /**
     * 可以在此完成一些初始化操作
     */
    void init();

    void setGLRender(IGLRender renderer);

    /**
     * Queue a runnable to be run on the GL rendering thread. This can be used
     * to communicate with the Renderer on the rendering thread.
     *
     * @param r the runnable to be run on the GL rendering thread.
     */
    void queueEvent(Runnable r);

    void requestRender();

    void requestRenderAndWait();

    void onDetachedFromWindow();

    /**
     * Expected to return the one rendering thread for this presenter, not a new one per call.
     */
    GLThread createGLThread(SurfaceTexture surfaceTexture);

    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

    void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

    /**
     * The return value is handed back to TextureView as its listener result.
     */
    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

    void onSurfaceTextureUpdated(SurfaceTexture surface);
}
