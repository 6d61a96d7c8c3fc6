/*
 * A TextureView that hands its surface lifecycle to a presenter built during construction and
 * passes render requests and the renderer on to it. Each constructor runs init, which creates and
 * initializes the presenter and then registers the view as its own SurfaceTextureListener. The
 * available and destroyed callbacks reach the presenter first and then an optional surface
 * listener. Detaching from the window also notifies the presenter. IGLRender is the set of
 * callbacks a renderer supplies through setGLRender.
 */
package com.dorviria.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dorviria.listener.ISurfaceListener;
import com.dorviria.presenter.IGLPresenter;
import com.dorviria.presenter.impl.GLPresenterImpl;

/**
 * 用于 OpenGL
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    // surface的逻辑类
    private IGLPresenter presenter;

    /**
     * Optional and may be null; each callback checks it before use, so it can be set or cleared at
     * any time.
     */
    private ISurfaceListener surfaceListener;

    public GLTextureView(Context context) {
        super(context);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The presenter is created before the listener is registered, so no surface callback can
        // run against a null presenter.
        presenter = new GLPresenterImpl(this);
        presenter.init();
        setSurfaceTextureListener(this);
    }


    /**
     * surface准备完成
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        presenter.onSurfaceTextureAvailable(surface, width, height);
        // The outside listener is told only after the presenter has handled the new surface.
        if (surfaceListener != null) surfaceListener.onSurfaceTextureAvailable();
    }

    /**
     * surface尺寸发生了变化
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        presenter.onSurfaceTextureSizeChanged(surface, width, height);
    }

    /**
     * surface destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Under the TextureView contract, true lets the view release the SurfaceTexture and false
        // leaves releasing it to the presenter. The listener is notified before that value is
        // returned.
        boolean released = presenter.onSurfaceTextureDestroyed(surface);
        if (surfaceListener != null) surfaceListener.onSurfaceTextureDestroyed();
        return released;
    }

    /**
     * surface update
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        presenter.onSurfaceTextureUpdated(surface);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setGLRender(IGLRender render) {
        presenter.setGLRender(render);
    }

    /**
     * request render
     */
    public void requestRender() {
        presenter.requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is notified after the superclass has detached the view.
        presenter.onDetachedFromWindow();
    }


    public void setSurfaceListener(ISurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * Callbacks for surface creation, size change, per-frame drawing and stopping, supplied
     * through setGLRender.
     */
    public interface IGLRender {

        /**
         * surface 创建成功
         */
        void onSurfaceCreated();

        /**
         * surface 改变
         */
        void onSurfaceChanged(int width, int height);

        /**
         * 绘制
         */
        void onDrawFrame();

        /**
         * 退出
         */
        void onStopRender();

    }
}
