/*
 * Shows an image with rounded top and bottom corners by erasing pixels outside a rounded rectangle
 * after the image draws. The rounded path is rebuilt whenever the size or a radius changes. Each
 * draw then fills the inverse of that path with a clearing paint.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private Paint clearPaint;

    private Path path;

    private int topRadius = 0;
    private int bottomRadius = 0;

    public RoundImageView(Context context) {
        super(context);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView(context);
    }

    private void initView(Context context){
        // A software layer gives the view its own offscreen bitmap, so the CLEAR paint erases
        // pixels within that bitmap.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(context.getResources().getColor(
                android.R.color.transparent));
    }

    private void updatePath(int width, int height) {
        if (path == null) {
            path = new Path();
        }
        path.reset();
        // Round-rect radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // The first four values shape the top corners and the last four the bottom ones, so radius
        // 10 gives four 10s, then four 10s.
        float[] radii = {topRadius, topRadius,topRadius,topRadius, bottomRadius, bottomRadius,bottomRadius,bottomRadius};
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, which is
        // exactly the area the clear paint erases.
        path.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public void setCornerRadius(int radius) {
        if (this.topRadius == radius && this.bottomRadius == radius){
            return;
        }

        this.topRadius = radius;
        this.bottomRadius = radius;
        // Before layout the width and height are 0. onSizeChanged rebuilds the path when the real
        // size arrives.
        updatePath(getWidth(),getHeight());
        invalidate();
    }

    public void setTopCornerRadius(int radius){
        if (this.topRadius == radius){
            return;
        }
        this.topRadius = radius;
        updatePath(getWidth(),getHeight());
        invalidate();
    }

    public void setBottomCornerRadius(int radius){
        if (this.bottomRadius == radius){
            return;
        }
        this.bottomRadius = radius;
        updatePath(getWidth(),getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skips the rebuild when the size is unchanged.
        if (w != oldw || h != oldh) {
            updatePath(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.isOpaque()) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xFF, Canvas.ALL_SAVE_FLAG);
        }

        super.onDraw(canvas);

        // The path stays null until the first size change or radius setter runs, and until then
        // nothing is erased.
        if (path != null) {
            canvas.drawPath(path, clearPaint);
        }
    }
}
