/*
 * Covers the view with translucent black and cuts a clear circle out of it. The circle is centred
 * on the screen with a radius of one third of the screen width. Its geometry comes from the
 * MUIUtils screen size, not from the view's own bounds.
 */
package com.dorviria.e30_func.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dorviria.scan.utils.MUIUtils;

public class RegisterCircleView extends View {

    private Paint paint;
    private Path path;
    private static final int COLOR_BACKGROUND = Color.parseColor("#AF000000");

    public RegisterCircleView(Context context) {
        super(context);
        init();
    }

    public RegisterCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegisterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        path = new Path();
    }

    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    //先填充半透明背景色，再用XOR模式画圆，在背景上挖空出圆形区域，然后重置xfermode。

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(COLOR_BACKGROUND);

        int width = MUIUtils.getScreenWidth();
        int height = MUIUtils.getScreenHeight();

        path.reset();
        // The radius is width / 2 - width / 6 in integer maths; for a 1080 px wide screen that is
        // 540 - 180 = 360 px, centred at (540, height / 2).
        path.addCircle(width / 2, height / 2, (width /2) - (width / 6), Path.Direction.CW);
        paint.setXfermode(xfermode);
        canvas.drawPath(path, paint);
        // Cleared so that any later draw with this paint uses normal blending.
        paint.setXfermode(null);
    }
}
