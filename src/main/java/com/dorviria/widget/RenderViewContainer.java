/*
 * Builds and owns one GLSurfaceView drawn by a supplied EngineRender, and forwards pause and
 * resume to it. Calling setRender again discards the old view and builds a new one.
 */
package com.dorviria.widget;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorviria.render.EngineRender;

/**
 * Hosts the GLSurfaceView an EngineRender draws into, on a transparent background.
 */
public class RenderViewContainer extends FrameLayout {

    private GLSurfaceView surfaceView;

    public RenderViewContainer(Context context) {
        super(context);
    }

    public RenderViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the view, if any, with a new one drawn by the given renderer (OpenGL ES 2).
     */
    public void setRender(EngineRender render) {
        removeAllViews();
        surfaceView = new GLSurfaceView(getContext());
        // 8-bit RGBA with a 16-bit depth buffer and no stencil. The alpha channel together with
        // the translucent format lets pixels behind the surface show through.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        // Places the surface above the window so its translucent pixels composite over the content
        // behind it.
        surfaceView.setZOrderOnTop(true);
        // setRenderer comes after the EGL settings, because GLSurfaceView accepts those settings
        // only before a renderer is set.
        surfaceView.setRenderer(render);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        addView(surfaceView);
    }

    public void onPause() {
        // Before setRender there is no view, so these calls do nothing.
        if (surfaceView != null) surfaceView.onPause();
    }

    public void onResume() {
        if (surfaceView != null) surfaceView.onResume();
    }
}
