/*
 * A ScrollView that can cap its own height, so its content scrolls once it is taller than the cap.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义 ScrollView
 * 用于控制ScrollView的最大高度
 */
public class MgsScrollView extends ScrollView {
    public MgsScrollView(Context context) {
        this(context, null);
    }

    public MgsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MgsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In pixels. A value of 0 or less leaves the parent's measure spec unchanged.
     */
    private int maxHeight;

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced outright. With maxHeight 500, the view can be
            // up to 500 px tall, even if the parent offered less or asked for an exact larger
            // height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
