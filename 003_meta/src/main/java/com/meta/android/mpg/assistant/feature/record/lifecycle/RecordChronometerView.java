/*
 * Builds the timer pill that ChronometerOverlay shows, entirely in code. It is a horizontal row
 * holding a coloured square indicator and then a white text label, drawn on a dark rounded
 * background. The overlay replaces the label text through setChronometerText on every timer tick.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * 录屏悬浮窗view
 */
public class RecordChronometerView extends LinearLayout {
    private TextView timeView;

    public RecordChronometerView(Context context) {
        this(context, null);
    }

    public RecordChronometerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ShapeDrawable createBackground() {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, and
        // here all use the same 50 dp radius. The null inner arrays give a filled shape with no
        // hole.
        int radius = ScreenUtils.dpToPx(getContext(), 50);
        //周围几个圆角的角度半径
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        //内部形状的描述
        RoundRectShape roundRectShape =
                new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#333333"));
        return shapeDrawable;
    }

    private View createIndicator(Context context) {
        ImageView indicator = new ImageView(context);
        // The indicator is an 11 dp square filled with a flat colour, not an image.
        int size = ScreenUtils.dpToPx(context, 11);
        LayoutParams params = new LayoutParams(size, size);
        indicator.setLayoutParams(params);
        indicator.setBackgroundColor(Color.parseColor("#d4430c"));
        return indicator;
    }

    private TextView createTimeView(Context context) {
        TextView timeView = new TextView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp left margin separates the text from the indicator.
        params.leftMargin = ScreenUtils.dpToPx(context, 8);
        timeView.setLayoutParams(params);
        timeView.setTextColor(Color.WHITE);
        return timeView;
    }

    /**
     * Called from the constructor. The indicator is added before the text so it sits on the left,
     * and timeView is kept for later text updates.
     */
    public void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackground(createBackground());
        setGravity(Gravity.CENTER);
        addView(createIndicator(context));
        timeView = createTimeView(context);
        addView(timeView);
    }

    public void setChronometerText(String chronometerText) {
        // The null check covers calls made before init has set timeView.
        if (timeView != null) {
            timeView.setText(chronometerText);
        }
    }
}
