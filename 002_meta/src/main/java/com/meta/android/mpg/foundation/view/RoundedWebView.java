/*
 * Gives a web view rounded top and bottom corners. The page is drawn into an offscreen layer, and
 * then everything outside a rounded rectangle over the visible, scrolled area is cleared. The
 * radii default to zero, which keeps the corners square until setCornerRadius is called.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RoundedWebView extends WebView {

    private int topRadius = 0;
    private int bottomRadius = 0;
    private Paint clearPaint;

    private float[] radii;

    private Path clipPath = new Path();

    private RectF rect = new RectF();

    public RoundedWebView(Context context) {
        super(context);
        radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    /**
     * Created on first draw and reused afterwards.
     */
    private Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return clearPaint;
    }

    public void setCornerRadius(int topRadius, int bottomRadius) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        // Uses the same corner order as Path.addRoundRect: four values for the two top corners,
        // then four for the two bottom ones.
        radii = new float[] { topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius };
        invalidate();
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for onDraw, which builds the rounded rectangle from them.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page draws first so that the clear lands on top of its content. An offscreen layer
        // keeps the clear from reaching the window below.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // The web view's canvas is offset by the scroll position, so the rectangle starts at the
        // scroll offsets to stay over the visible area. At scrollY 500 with height 800, it spans
        // 500 to 1300.
        int absX = getScrollX();
        int absY = getScrollY();

        clipPath.reset();

        rect.set(absX, absY, absX + viewWidth, absY + viewHeight);
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(clipPath, getClearPaint());
        // Restoring composites the layer, with its corners cleared, onto the real canvas.
        canvas.restoreToCount(saveCount);
    }
}
