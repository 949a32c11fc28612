/*
 * Hand-drawn spinner of twelve short, rounded line segments around the centre, each shaded along a
 * grey gradient that shifts one segment per tick. onSizeChanged derives the geometry from the
 * width. onDraw paints a frame and posts tickRunnable after 80 ms, which advances tick and
 * invalidates to trigger the next frame. Detaching from the window removes the pending runnable
 * and ends the loop.
 */
package com.meta.android.mpg.foundation.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.meta.android.mpg.mix.util3.ScreenUtils;

public class LoadingView extends View {


    private float radius = 0;
    private float dotOffset = 0;
    /**
     * Holds dp until init converts it to pixels. baseStrokeWidth keeps that value as the stroke
     * for a 30 dp wide view.
     */
    private float strokeWidth = 2;
    private float baseStrokeWidth = 0;
    private Paint paint;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    private int startColor = Color.parseColor("#CCCCCC");
    private int endColor = Color.parseColor("#333333");
    private int dotCount = 12;
    private float angleStep = 360f / dotCount;
    private int tick = 0;
    private float centerX = 0;
    private float centerY = 0;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick++;
            invalidate();
        }
    };

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = ScreenUtils.dpToPx(getContext(), strokeWidth);
        baseStrokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a view 90 px wide gives radius 45 and a segment from 18 px to 33 px right
        // of centre.
        radius = (float) getMeasuredWidth() / 2;
        dotOffset = radius / 2.5f;
        centerX = (float) getMeasuredWidth() / 2;
        centerY = (float) getMeasuredHeight() / 2;
        // A 60 dp wide view doubles the base 2 dp stroke to 4 dp.
        float rate = getMeasuredWidth() * 1f / ScreenUtils.dpToPx(getContext(), 30.0F);
        strokeWidth = baseStrokeWidth * rate;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = dotCount - 1; i >= 0; i--) {
            // With tick 0, i = 11 gets fraction 1 (endColor) and i = 0 gets 1/12, near startColor.
            // Each tick moves every shade one segment along.
            float fraction = 1f * (Math.abs(i + tick) % dotCount + 1) / dotCount;
            int color = (Integer) colorEvaluator.evaluate(fraction, startColor, endColor);
            paint.setColor(color);
            float startX = centerX + dotOffset;
            float stopX = startX + radius / 3;
            canvas.drawLine(startX, centerY, stopX, centerY, paint);
            canvas.drawCircle(startX, centerY, strokeWidth / 2, paint);
            canvas.drawCircle(stopX, centerY, strokeWidth / 2, paint);
            // Twelve 30 degree turns make 360, so the canvas ends in its starting orientation.
            canvas.rotate(angleStep, centerX, centerY);
        }
        // Removing before posting keeps at most one tick pending, even when onDraw runs for
        // another reason.
        removeCallbacks(tickRunnable);
        postDelayed(tickRunnable, 80);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tickRunnable);
    }


}
