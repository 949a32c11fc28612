/*
 * Draws a spinner of twelve short bars around the center and animates it by shifting their gray
 * shading one bar at a time. The ticker bumps the tick and invalidates. Each draw reads the tick
 * to pick colors and then posts the ticker again. The loop therefore runs only while the view
 * keeps drawing, and it stops on detach.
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

import com.meta.android.mpg.mix.util.DisplayUtils;

/**
 * Spinner made of rotating segments shaded from light to dark.
 */
public class LoadingView extends View {

    private float radius = 0;
    private float dotOffset = 0;

    /**
     * Starts as 2 dp. initPaint converts it to pixels, and onSizeChanged rescales it to the view
     * width.
     */
    private float strokeWidth = 2;
    private float baseStrokeWidth; // unscaled stroke width in pixels
    private Paint paint; // color fill dots
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator(); // color calculator

    private int startColor = Color.parseColor("#CCCCCC"); // gradient from color#CCCCCC...
    private int endColor = Color.parseColor("#333333"); // ...to color#333333

    private int dotCount = 12; // num of dots
    /**
     * 30 degrees per bar, so the twelve rotations in onDraw add up to one full turn.
     */
    private float angleStep = 360f / dotCount; // dot rotate


    private int tick = 0; // animation step counter

    private float centerX = 0;
    private float centerY = 0;

    // advances the animation by one step and redraws
    private Runnable ticker = new Runnable() {

        @Override
        public void run() {
            tick++;
            invalidate();
        }
    };

    public LoadingView(Context context) {
        super(context);

        initPaint();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokeWidth = DisplayUtils.dp2px(getContext(), strokeWidth);
        baseStrokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = getMeasuredWidth() / 2f;
        dotOffset = radius / 2.5f;

        centerX = getMeasuredWidth() / 2f;
        centerY = getMeasuredHeight() / 2f;

        // Scales the stroke in proportion to the width, with 30 dp as the reference: a 60 dp wide
        // view gets a 4 dp stroke.
        strokeWidth = baseStrokeWidth * (getMeasuredWidth() * 1f / DisplayUtils.dp2px(getContext(), 30));
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = dotCount - 1; i >= 0; i--) {
            // The factor runs from 1/12 to 1, and the bar where (i + tick) % 12 == 11 gets the
            // dark end color. At tick 0 that is bar 11, drawn first at 0 degrees. At tick 1 it is
            // bar 10, drawn at 30 degrees, so the dark head moves 30 degrees every tick.
            float factor = (Math.abs(i + tick) % dotCount + 1) * 1f / dotCount;
            int color = (Integer) colorEvaluator.evaluate(factor, startColor, endColor);
            paint.setColor(color);

            // Each bar runs from 0.4 to about 0.73 of the radius out from the center. With a 90 px
            // width that is 18 px to 33 px.
            float startX = centerX + dotOffset;
            float stopX = startX + radius / 3f;
            //line
            canvas.drawLine(startX, centerY, stopX, centerY, paint);
            //start cap
            canvas.drawCircle(startX, centerY, strokeWidth / 2f, paint);
            //end cap
            canvas.drawCircle(stopX, centerY, strokeWidth / 2f, paint);

            canvas.rotate(angleStep, centerX, centerY);
        }

        // Removing first keeps at most one ticker pending, even when other invalidations cause
        // extra draws.
        removeCallbacks(ticker);
        postDelayed(ticker, 80);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }
}
