/*
 * Builds the WindowManager.LayoutParams for the floating-ball window: an overlay anchored top-left
 * that does not block touches, sized either as the bare ball or in expanded form when a red point
 * is shown. With an Activity context it becomes an application-level window that copies the
 * activity's display-cutout mode. With any other or null context, the window type is chosen by API
 * level so it can float outside an activity.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;

/**
 * 小浮球的窗口布局参数
 *
 */
public class FloatBallLayoutParams {

    /**
     * Convenience overload that always yields a non-focusable window.
     */
    public static WindowManager.LayoutParams create(Context context, boolean showRedPoint) {
        return create(context, showRedPoint, false);
    }

    public static WindowManager.LayoutParams create(Context context, boolean showRedPoint,
                                                    boolean focusable) {
        WindowManager.LayoutParams window = new WindowManager.LayoutParams();

        // FLAG_NOT_TOUCH_MODAL lets touches outside the ball reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the ball as ACTION_OUTSIDE.
        // LAYOUT_IN_SCREEN with LAYOUT_INSET_DECOR places the window in whole-screen coordinates.
        int windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        window.flags = windowFlags;
        // 允许悬浮窗获取焦点
        if (focusable) {
            // Clearing only FLAG_NOT_FOCUSABLE keeps every other flag, so a focusable ball window
            // can take key input while still letting outside touches pass through.
            window.flags = windowFlags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (context != null && context instanceof Activity) {
            // LAST_APPLICATION_WINDOW is the highest application window type, so the ball sits
            // above the activity's normal windows without needing overlay permission.
            window.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;

            // 沿用宿主 Activity 的刘海屏布局模式
            if (android.os.Build.VERSION.SDK_INT >= 28 && (context instanceof Activity)) {
                Activity ctx = (Activity) context;
                WindowManager.LayoutParams attrs = ctx.getWindow().getAttributes();
                // Copying the host's cutout mode lets the ball use the cutout area exactly when
                // the game does, so both lay out against the same screen edges.
                window.layoutInDisplayCutoutMode = attrs.layoutInDisplayCutoutMode;
            }
        } else {
            // Without an Activity, the window type depends on the API level. API 19–24 uses
            // TYPE_TOAST, except on one manufacturer, which gets TYPE_PHONE. API 26 and up uses
            // TYPE_APPLICATION_OVERLAY. API 25 and anything below 19 use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= 19 /* 4.4 */) {
                if (Build.VERSION.SDK_INT < 25 /* 7.1 */) {
                    if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        window.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        window.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26, apps can no longer use TYPE_PHONE or TYPE_TOAST for overlays,
                    // and TYPE_APPLICATION_OVERLAY requires the overlay permission.
                    window.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    window.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                window.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        window.format = PixelFormat.RGBA_8888;
        window.gravity = Gravity.LEFT | Gravity.TOP;
        // With showRedPoint true the window is expandedWidth by expandedHeight; otherwise it is a
        // ballSize square.
        window.width = showRedPoint ? FloatBall.expandedWidth : FloatBall.ballSize;
        window.height = showRedPoint ? FloatBall.expandedHeight : FloatBall.ballSize;

        return window;
    }
}
