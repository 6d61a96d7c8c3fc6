/*
 * Draws a full-window dimming overlay with a rotating grey arc and an optional centred message,
 * kept at most one per Activity in a static map. startLoading shows the overlay and runs a
 * two-second linear animator on repeat. Every update stores the fraction in animValue and
 * invalidates, and onDraw turns that fraction into the visible arc segment. stopLoading ends the
 * animator and hides the overlay, and a touch does the same when outCancelable is set.
 */
package com.dorviria.e30_func.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.HashMap;

public class LoadingView extends View {

    private ValueAnimator valueAnimator;

    private float radius;
    private Paint loadingPaint;
    private PathMeasure pathMeasure;
    /**
     * Animator fraction from 0 to 1, written by the update listener and read only in onDraw.
     */
    float animValue;

    private TextPaint textPaint;
    private String message;

    /**
     * When true, any touch on the overlay dismisses it.
     */
    private boolean outCancelable;
    /**
     * Reused across frames so onDraw does not allocate a new path each time.
     */
    private Path dst;

    /**
     * Holds one overlay per Activity. The first call attaches it, hidden until startLoading, to
     * the decor view so it covers the whole window, and later calls return the same instance.
     */
    public static LoadingView bindActivity(Activity activity) {
        LoadingView ret = sPools.get(activity);
        if (ret == null) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            ret = new LoadingView(activity);
            ret.setVisibility(GONE);
            sPools.put(activity, ret);
            viewGroup.addView(ret, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return ret;
    }

    public static void unBindActivity(Activity activity) {
        // Only drops the map entry; the view stays attached to the decor view.
        sPools.remove(activity);
    }

    /**
     * Keyed by Activity, so each Activity gets its own overlay.
     */
    private static HashMap<Activity, LoadingView> sPools = new HashMap<>();

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        loadingPaint.setStyle(Paint.Style.STROKE);
        loadingPaint.setColor(Color.GRAY);
        loadingPaint.setStrokeWidth(10);


        Path src = new Path();
        radius = 50;
        // An arc of radius 50 px starting at 330 degrees and sweeping just under a full circle,
        // centred on the origin so onDraw can place it with one translate. Its length is about 2 x
        // 3.1416 x 50 x 359.9 / 360, roughly 314 px.
        src.addArc(new RectF(-radius, -radius, radius, radius), 330, 359.9f);
        pathMeasure = new PathMeasure(src, false);
        float[] pos = new float[2];
        pathMeasure.getPosTan(0,pos, null);

        textPaint = new TextPaint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(40);
    }


    public void startLoading() {
        setVisibility(VISIBLE);
        // The animator is built once; later calls restart the same one.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(2000);
            // With a 2000 ms cycle, this repeat count keeps the spinner running until stopLoading.
            valueAnimator.setRepeatCount(Integer.MAX_VALUE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        valueAnimator.start();
    }

    public void stopLoading() {
        // If the animator is not running, nothing changes, including visibility.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
            setVisibility(GONE);
        }
    }

    public void setLoadingColor(int color) {
        loadingPaint.setColor(color);
        invalidate();
    }

    public void setLoadingColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setLoadingColor(Color.parseColor(color));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(String color) {
        setTextColor(Color.parseColor(color));
    }

    public boolean isOutCancelable() {
        return outCancelable;
    }

    public void setOutCancelable(boolean outCancelable) {
        this.outCancelable = outCancelable;
    }

    public void setMessage(String message) {
        this.message = message;
        invalidate();
    }

    //处理点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (outCancelable) {
            stopLoading();
            setVisibility(GONE);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dims the whole view with translucent black before drawing.
        canvas.drawColor(Color.parseColor("#33000000"));

        int width = getWidth();
        int height = getHeight();

        int cX = width / 2;
        int cY = height / 2;

        if (!TextUtils.isEmpty(message)) {
            float textWidth = textPaint.measureText(message);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight =  fontMetrics.bottom - fontMetrics.top;
            // Moves the origin so the message is horizontally centred, with its baseline half the
            // text height above the view centre.
            canvas.translate((int) (cX - (textWidth / 2)), (int) (cY - (textHeight / 2)));
            canvas.drawText(message, 0, 0, textPaint);
            // Shifts back to the horizontal centre and down past the text, which puts the arc
            // centre radius x 1.2 = 60 px below the view centre.
            canvas.translate(textWidth / 2, radius * 1.2f + (textHeight /2));
        } else {
            canvas.translate(cX, cY);
        }

        // The leading end goes once around the roughly 314 px arc per cycle, and the trailing gap
        // is 200 x (0.5 - |v - 0.5|). At v = 0.25, stop is about 78.5 and start is about 28.5, a
        // 50 px arc. At v = 0.5 the arc is 100 px, and at v = 0 or 1 it is 0.
        float stop = pathMeasure.getLength() * animValue;

        //弧段长度随进度先增后减
        float start = (float) (stop - ((0.5 - Math.abs(animValue - 0.5)) * 200.0));
        if (dst == null) dst = new Path();
        dst.reset();
        // startWithMoveTo set to true begins the segment as a fresh contour in the reset path.
        pathMeasure.getSegment(start, stop, dst, true);
        canvas.drawPath(dst, loadingPaint);
    }
}
