/*
 * An image view that rounds its corners by drawing the normal image and then erasing every pixel
 * outside a rounded rectangle. The erase path is rebuilt when the view's size or the radius
 * changes, and is drawn after the image in each onDraw.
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
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角 ImageView
 */
public class RoundImageView extends AppCompatImageView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;

    /**
     * Radius in pixels, used for both x and y; the default is 40.
     */
    private int cornerRadius = 40;

    public RoundImageView(Context context) {
        super(context);
        initPaint(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // The view draws in software so that the CLEAR paint below erases pixels to transparency.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(context.getResources().getColor(android.R.color.transparent));
    }

    private void updatePath(int width, int height) {
        float savedRadius = cornerRadius;
        path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), savedRadius, savedRadius, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, that is,
        // the four corners.
        path.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        // Before layout the size is 0x0, which gives an empty path; onSizeChanged rebuilds it once
        // a real size arrives.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            updatePath(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.isOpaque()) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xff, Canvas.ALL_SAVE_FLAG);
        }
        super.onDraw(canvas);
        // The path stays null until a size or radius is set, so until then the image is drawn
        // without rounded corners.
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

}
