/*
 * Draws a grey ring centred in the view, with its radius and stroke width taken from
 * MUIUtils.getPixels(30f) and getPixels(5f); the view handles no input itself.
 */
package com.dorviria.e30_func.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorviria.scan.utils.MUIUtils;

public class RecordButton extends View {

    private Paint paint;

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        paint.setStrokeWidth(MUIUtils.getPixels(5f));
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring stays centred, but its radius does not follow the view size, so a view smaller
        // than the ring clips it.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, MUIUtils.getPixels(30f), paint);

    }
}
