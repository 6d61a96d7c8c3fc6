/*
 * A transparent container for a single face-frame ImageView. The first detection creates the frame
 * sized to the rectangle, keeps it hidden and adds it. On the first global layout it is placed at
 * the given edges and shown. Later detections or position changes re-place the same frame
 * directly. Placement is skipped while the container height is zero.
 */
package com.dorviria.e30_func.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorviria.e30_func.utils.ResourceUtils;

public class TagContainerLayout extends FrameLayout {
    private boolean mIsHome;
    private boolean mHasAnimEnd;
    private int mLastAngle;
    private Context context;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        mIsHome = true;
    }

    public void onFaceDetected(int left, int top, int right, int bottom) {
        createDragView(left, top, right, bottom);
    }

    public void onPositionChange(int left, int top, int right, int bottom) {
        changeDragViewSize(left, top, right, bottom);
    }

    /**
     * Height 0 means the container has not been laid out yet; the first-layout listener covers
     * that case for the initial rect.
     */
    final void changeDragViewSize(int left, int top, int right, int bottom) {
        if (getHeight() != 0) {
            Rect rect = getRect(left, top, right, bottom);
            // Places the frame by calling layout directly with absolute edges inside this
            // container.
            dragView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public Rect getRect(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    /**
     * Null until the first onFaceDetected; onPositionChange before then would reach
     * changeDragViewSize with no frame.
     */
    ImageView dragView;

    private void createDragView(final int left, final int top, final int right, final int bottom) {
        if (dragView == null) {
            dragView = new ImageView(context);
            dragView.setImageResource(ResourceUtils.getDrawableId("ic_digimon_scan_face_frame"));
            dragView.setVisibility(GONE);
            Rect rect = getRect(left, top, right, bottom);
            // The size comes from the rect, e.g. edges (100,200,300,450) give a 200 by 250 frame.
            LayoutParams params = new LayoutParams(rect.width(), rect.height());
            this.addView(dragView, params);
            // Position the frame once the view has been laid out, then show it
            dragView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    changeDragViewSize(left, top, right, bottom);
                    dragView.setVisibility(VISIBLE);
                    // Removed after the first pass so the frame is placed and shown only once
                    // here; later rects go through the else branch.
                    dragView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            changeDragViewSize(left, top, right, bottom);
        }
    }

    public void updateAngle(int angle) {
        this.mLastAngle = angle;
    }
}
