package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundImageView that keeps a fixed width-to-height ratio: the measured side comes from the
 * parent, the other side from the ratio.
 */
public class FixedRatioImageView extends RoundImageView {

    private int ratioWidth;
    private int ratioHeight;
    private boolean fixHeight;

    public FixedRatioImageView(Context context) {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width is measured, the height follows the ratio width:height.
     */
    public void setRatio(int width, int height) {
        setSize(width, height, false);
    }

    /**
     * @param fixHeight true: the height is measured and the width follows the ratio; false: the
     *                  width is measured and the height follows the ratio
     */
    public void setSize(int width, int height, boolean fixHeight) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        this.fixHeight = fixHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        if (fixHeight) {
            int height = getMeasuredHeight();
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        } else {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
