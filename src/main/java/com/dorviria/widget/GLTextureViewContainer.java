/*
 * A transparent FrameLayout that builds and holds a GLTextureView on demand. add clears all
 * children and creates a fresh view that fills the container and is non-opaque, so content behind
 * it shows through. The stored surface listener is copied into the view at creation, so
 * setSurfaceListener must run before add to reach it. setGLRender and requestRender do nothing
 * until add has run.
 */
package com.dorviria.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorviria.listener.ISurfaceListener;

/**
 * 用于控制 texture view
 */
public class GLTextureViewContainer extends FrameLayout {

    private GLTextureView glTextureView;
    private ISurfaceListener surfaceListener;

    public GLTextureViewContainer(Context context) {
        super(context);
        init();
    }

    public GLTextureViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GLTextureViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //透明背景
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void add() {
        // Clearing the children first means repeated add calls leave only the newest view in the
        // container.
        remove();
        glTextureView = new GLTextureView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glTextureView.setLayoutParams(layoutParams);
        glTextureView.setBackgroundColor(Color.TRANSPARENT);
        // Non-opaque lets the rendered content blend with what lies behind the container.
        glTextureView.setOpaque(false);
        // Later setSurfaceListener calls do not reach this view; only the next add picks them up.
        glTextureView.setSurfaceListener(surfaceListener);
        addView(glTextureView);
    }

    public void remove() {
        removeAllViews();
    }

    public void setGLRender(GLTextureView.IGLRender render) {
        // Does nothing before the first add.
        if (glTextureView != null) glTextureView.setGLRender(render);
    }

    public void requestRender() {
        if (glTextureView != null) glTextureView.requestRender();
    }

    public void setSurfaceListener(ISurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }
}
