/*
 * Title bar view that inflates a shared header layout into itself, resolving ids by name through
 * ResourceHelper, and passes taps on the back and close icons to one Callback. Callers set it up
 * after construction: title text and weight, the back icon and whether it shows, and whether the
 * close icon shows. startRotation and stopRotation share the rotateAnimator field to spin the
 * close icon.
 */
package com.meta.android.mpg.foundation.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;

public class CommonTitleLayout extends RelativeLayout {

    private ImageView backButton;
    private TextView titleText;
    private ImageView closeButton;
    /**
     * Read at tap time, so a callback set or replaced after init still gets clicks; taps do
     * nothing while it is null.
     */
    private Callback callback;
    private ObjectAnimator rotateAnimator;

    public CommonTitleLayout(Context context) {
        super(context);
        init(context);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The children exist only after inflate attaches the layout to this view, so the lookups must
     * come after it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("mpg_include_common_header"), this);
        backButton = (ImageView) findViewById(ResourceHelper.getViewId("iv_back"));
        titleText = (TextView) findViewById(ResourceHelper.getViewId("tv_title"));
        closeButton = (ImageView) findViewById(ResourceHelper.getViewId("iv_dialog_close"));
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    public void startRotation() {
        // Cancelling first stops two animators from driving the same rotation when this is called
        // repeatedly.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // A hidden or gone icon gets no new animation.
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            // The pivot is the icon's centre at its current size; for example, a 48 px wide icon
            // pivots at x = 24.
            closeButton.setPivotX(closeButton.getWidth() / 2);
            closeButton.setPivotY(closeButton.getHeight() / 2);

            rotateAnimator = ObjectAnimator.ofFloat(closeButton, "rotation", 0, 360);
            // One full turn every 400 ms, repeating until cancelled.
            rotateAnimator.setDuration(400).setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void setRightBtn(int drawableRes) {
        // A positive id shows the icon with that drawable. Zero or a negative value hides it with
        // GONE, so it takes no space.
        if (drawableRes > 0) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setImageResource(drawableRes);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void makeTitleBold() {
        // Sets both fake bold on the paint and a bold default typeface.
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setIvBackRes(int res) {
        backButton.setImageResource(res);
    }

    public void setActionCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBackBtnVisible(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface Callback {

        void onBack();

        void onClose();

    }
}
