/*
 * Keeps one four-digit code, made at construction and again on each refresh, and repaints it on
 * every onDraw. Only refresh changes the code; noise lines, colors and digit tilts are drawn from
 * the shared Random on each pass, so any invalidate makes the same code look different.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Image code: draws a random four-digit code over a few noise lines. refresh() draws a new one,
 * and getCaptchaCode() returns the code currently shown.
 */
public class CaptchaImageView extends View {

    private static final int CODE_LENGTH = 4;

    /**
     * One Random serves both code creation and drawing.
     */
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String captchaCode;

    public CaptchaImageView(Context context) {
        this(context, null);
    }

    public CaptchaImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Made here so onDraw, which reads captchaCode.length(), never sees null before the first
        // refresh.
        captchaCode = createCode();
    }

    public void refresh() {
        captchaCode = createCode();
        invalidate();
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    private String createCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each digit is 0 to 9, so a code such as "0731" may start with zero and must stay a
            // String.
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private int randomColor() {
        // Each channel is 0 to 159, which keeps lines and digits away from the near-white
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.parseColor("#F5F5F5"));

        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            // The bound width + 1 allows endpoints up to the edge and is at least 1, so nextInt
            // does not throw even when the view has zero size.
            canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
                    random.nextInt(width + 1), random.nextInt(height + 1), paint);
        }

        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // Each digit is centered in its own quarter of the width: width 200 gives cell 50, and a
        // 20px-wide glyph at i = 1 sits at x = 50 + 15 = 65.
        float cell = width / (float) CODE_LENGTH;
        for (int i = 0; i < captchaCode.length(); i++) {
            paint.setColor(randomColor());
            float x = cell * i + (cell - paint.measureText(String.valueOf(captchaCode.charAt(i)))) / 2;
            float y = height * 0.7f;
            canvas.save();
            // The tilt is -15 to 15 degrees around the glyph's baseline point; save and restore
            // keep it from adding up across digits.
            canvas.rotate(random.nextInt(31) - 15, x, y);
            canvas.drawText(String.valueOf(captchaCode.charAt(i)), x, y, paint);
            canvas.restore();
        }
    }
}
