/*
 * Shows a draggable recording timer as a small window added over one activity through that
 * activity's WindowManager, pinned to the top right corner. Vertical drags move the window,
 * clamped between a minimum offset and the screen height. Each position update is written back to
 * RecordLifecycleManager.defaultYOffset, so the next overlay shown starts at the same height. A
 * tap without a drag, while showing, removes the window and calls the registered click listener.
 * Owners call show to add it, updateText on each timer tick, and destroy when the activity goes
 * away.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.meta.android.mpg.mix.click.ClickThrottle;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class ChronometerOverlay {
    private Activity activity;
    private RecordChronometerView chronometerView;
    /**
     * Offset in pixels from the top edge, since the window gravity is TOP; show seeds it from
     * defaultYOffset.
     */
    private int yPosition = 0;
    /**
     * Lowest offset a drag may reach, in raw pixels rather than dp.
     */
    private int minYPosition = 20;
    /**
     * Distance a finger must travel before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing = false;
    private ChronometerClickListener clickListener;

    public ChronometerOverlay(Activity activity) {
        // Default window size of 82 by 29 dp.
        this(activity, 82, 29);
    }

    /**
     * @param activity
     * @param width    录屏window 宽度 dp
     * @param height   录屏window 高度 dp
     */
    @SuppressLint("ClickableViewAccessibility")
    public ChronometerOverlay(Activity activity, int width, int height) {
        this.activity = activity;
        chronometerView = new RecordChronometerView(activity);
        chronometerView.setAlpha(0.8f);
        chronometerView.setOnTouchListener(touchListener);
        touchSlop = ViewConfiguration.get(this.activity).getScaledTouchSlop();
        layoutParams = createLayoutParams(width, height);
    }

    /**
     * Tracks one gesture at a time. moved stays true from the first move past the slop until the
     * gesture ends. Returning false leaves the events to the view's own handling as well.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX = 0, downY = 0;
        private boolean moved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getRawX();
                    float currentY = event.getRawY();
                    float dy = currentY - downY;
                    // The first move past the slop subtracts the slop from dy, so the window does
                    // not jump by the threshold. For example, with a slop of 24 px a 30 px
                    // downward drag moves the window 6 px.
                    if (!moved && Math.abs(dy) > touchSlop) {
                        moved = true;
                        if (dy > 0) {
                            dy -= touchSlop;
                        } else {
                            dy += touchSlop;
                        }
                    }
                    if (moved) {
                        // The compound assignment narrows the sum to int. Later moves add only the
                        // distance since the previous move, because downY is reset below.
                        yPosition += dy;
                        if (yPosition < minYPosition) {
                            yPosition = minYPosition;
                        }

                        // Clamped to the screen height, so the window top may sit at the bottom
                        // edge.
                        int height = ScreenUtils.getScreenHeight(activity);
                        if (yPosition > height) {
                            yPosition = height;
                        }
                        updateWindowPosition();
                        downY = event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_UP:
                    // A release without a drag is a tap. After a drag the case falls through to
                    // default, which clears moved for the next gesture.
                    if (!moved) {
                        handleClick();
                        break;
                    }

                default: {
                    moved = false;
                }
                break;
            }
            return false;
        }
    };

    private void handleClick() {
        // A tap refused by ClickThrottle.allow(500) is ignored.
        if (!ClickThrottle.allow(500)) {
            return;
        }
        // Acts only while showing, and the window is removed before the listener runs.
        if (showing) {
            hide();
            if (clickListener != null) {
                clickListener.onClick(chronometerView);
            }
        }
    }

    private void showWithText(String text) {
        showing = true;
        if (chronometerView != null) {
            chronometerView.setChronometerText(text);
        }
    }

    private void hide() {
        showing = false;
        if (chronometerView != null) {
            removeView();
        }
    }

    public void setClickListener(ChronometerClickListener listener) {
        clickListener = listener;
    }

    public void show(String text) {
        if (activity.isFinishing()) {
            LogUtils.e("show chronometer 当前finish =", activity);
            return;
        }
        // Every show restarts from the shared offset rather than from this overlay's last
        // position.
        yPosition = RecordLifecycleManager.defaultYOffset;
        showWithText(text);
        updateWindowPosition();
    }

    private void updateWindowPosition() {
        if (activity == null || activity.isFinishing()) {
            LogUtils.e("当前activity更新失败=", activity);
            return;
        }
        // The same LayoutParams object is reused. The first call adds the view and later calls
        // only move it, and any window manager exception is printed and swallowed.
        layoutParams.y = yPosition;
        try {
            if (chronometerView.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(chronometerView, layoutParams);
            } else {
                activity.getWindowManager().addView(chronometerView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even when the add or update failed, so the shared offset follows the last
        // requested position.
        RecordLifecycleManager.defaultYOffset = yPosition;
    }



    public void updateText(String text) {
        if (chronometerView != null) {
            chronometerView.setChronometerText(text);
        }
    }

    public void removeView() {
        // Only an attached view is removed, so calling this before show or a second time does
        // nothing.
        if (chronometerView.isAttachedToWindow()) {
            LogUtils.e("remove chronometerView=", activity);
            try {
                activity.getWindowManager().removeViewImmediate(chronometerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        removeView();
        // Once these are cleared the overlay cannot be shown or removed again; only updateText
        // stays guarded against the null view.
        chronometerView = null;
        layoutParams = null;
        clickListener = null;
    }


    /**
     * 注意，LayoutParams.layoutInDisplayCutoutMode，这个属性 P以上才有
     */
    public WindowManager.LayoutParams createLayoutParams(float width, float height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ScreenUtils.dpToPx(activity, width);
        params.height = ScreenUtils.dpToPx(activity, height);
        // The window neither takes focus nor blocks touches outside its bounds.
        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for those touches, which the touch
        // listener ignores.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            // Copies the host window's cutout mode, so the overlay lays out around notches the
            // same way as the activity.
            params.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
        params.format = PixelFormat.RGBA_8888;
        // TOP and RIGHT gravity make y an offset down from the top edge, and the default x of zero
        // keeps the window against the right edge.
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        return params;
    }

    public interface ChronometerClickListener {
        void onClick(View view);
    }
}
