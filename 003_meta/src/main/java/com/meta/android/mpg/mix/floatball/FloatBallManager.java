/*
 * Owns one FloatBall for one Activity, plus the WindowManager the ball is added to, and keeps the
 * measured screen size in public fields. The constructor gets the WindowManager, measures the
 * screen, then creates the FloatBall with a reference to this manager. notifyBallClick forwards
 * clicks from it to the listener. attach and detach are guarded by the attached flag, so repeated
 * calls add or remove the view at most once. System UI visibility changes and configuration
 * changes re-measure the screen and update the ball.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallCfg;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.ArrayList;

public class FloatBallManager {
    /**
     * 触发 ball 点击的回调
     */
    public interface OnBallClickListener {
        void onBallClick();
    }

    /**
     * Set by updateScreenSize in pixels. They include the navigation bar area only when that bar
     * is hidden.
     */
    public int screenWidth, screenHeight;
    public int ballX, ballY;
    private WindowManager windowManager;
    private FloatBall floatBall;
    private OnBallClickListener listener;

    private Activity activity;
    /**
     * Flips to true before the add is attempted, so a failed add still counts as attached: attach
     * will not retry, and detach will still try to remove.
     */
    private boolean attached = false;

    public FloatBallManager(Activity activity, FloatBallCfg config) {
        super();
        new ArrayList<>();
        this.activity = activity;
        registerUiVisibilityListener();
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        // Must run after windowManager is assigned, because updateScreenSize reads the default
        // display from it.
        updateScreenSize();
        floatBall = new FloatBall(this.activity, this, config);
    }

    /**
     * A View keeps only one such listener, so this replaces any system UI visibility listener
     * already set on the decor view.
     */
    private void registerUiVisibilityListener() {
        if (activity != null) {
            activity.getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // The screen is re-measured before the ball is told, so
                            // onScreenChanged sees the new size.
                            updateScreenSize();
                            floatBall.onScreenChanged();
                        }
                    });
        }
    }

    public void showBall() {
        floatBall.show();
    }

    public void hideBall() {
        floatBall.hide();
    }

    public void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point outSize = new Point();
            // When the navigation bar is hidden, getRealSize counts the space it would occupy, so
            // the ball can move into that area; otherwise getSize leaves it out.
            if ((activity.getWindow().getDecorView().getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    == 0) {
                // 导航栏未隐藏
                display.getSize(outSize);
            } else {
                display.getRealSize(outSize);
            }
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        } else {
            // Fallback for API levels below 13, which lack Point-based sizing.
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    public int getTopInset() {
        return 0;
    }

    public void attach() {
        if (activity == null) {
            return;
        }
        if (attached) {
            return;
        }
        attached = true;
        floatBall.setVisibility(View.VISIBLE);
        try {
            // Failures are logged rather than thrown, so a ball that cannot be added does not
            // break the host activity.
            floatBall.attachToWindow(windowManager);
        } catch (Exception e) {
            LogUtils.e("add floating ball error=" + e);
        }
    }

    public void refresh() {
        if (floatBall != null) {
            floatBall.refresh();
        }
    }

    public void makeBallVisible() {
        floatBall.setVisibility(View.VISIBLE);
        // Making the ball visible before refreshing lets the refresh act on a shown view.
        floatBall.refresh();
    }

    public void notifyBallClick() {
        if (listener != null) {
            listener.onBallClick();
        }
    }

    public void detach() {
        // Detaching a manager that is not attached is a no-op, so the destroy callback and
        // removeAll can both call detach safely.
        if (!attached) {
            return;
        }
        attached = false;
        try {
            floatBall.detachFromWindow(windowManager);
        } catch (Exception e) {
            LogUtils.e("remove float ball error=" + e);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.i("floatingballmanager:onconfigchanged;;;;" + newConfig);
        // Re-measures first, so the ball redraws against the new orientation or screen size.
        updateScreenSize();
        makeBallVisible();
    }

    public void setListener(OnBallClickListener listener) {
        this.listener = listener;
    }

}
