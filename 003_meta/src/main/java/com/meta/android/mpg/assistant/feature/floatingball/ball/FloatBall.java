/*
 * Drives one float ball window. attachToWindow adds the view through the WindowManager at a
 * position kept in FloatBallManager's ballX and ballY, so the ball comes back where it was when
 * attached again. Touches move the window's layout params directly, and both the snap to an edge
 * and screen changes write the final position back to the manager. Window updates are sent only
 * while the view is added, so calls between a detach and the next attach change only the stored
 * params.
 */
package com.meta.android.mpg.assistant.feature.floatingball.ball;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meta.android.mpg.mix.floatball.FloatBallLayoutParams;
import com.meta.android.mpg.mix.floatball.FloatBallManager;
import com.meta.android.mpg.mix.floatball.FloatBallPrefs;

/**
 * The float ball in one Activity's window. It can be dragged anywhere; when released it moves to
 * the nearer side edge and stays inside the screen. A tap without a drag is a click. Until the
 * player has tapped it once it carries a red dot, for which its window is a little larger.
 */
public class FloatBall extends FrameLayout {

    /**
     * Window sizes in pixels, set by FloatBallInitializer: the ball alone, and the ball with the red
     * dot.
     */
    public static int ballSize;
    public static int expandedWidth;
    public static int expandedHeight;

    private final FloatBallManager manager;
    private final FloatBallCfg config;
    private final ImageView iconView;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean showRedDot;
    private boolean placed;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public FloatBall(Activity activity, FloatBallManager manager, FloatBallCfg config) {
        super(activity);
        this.manager = manager;
        this.config = config;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        dotPaint.setColor(Color.RED);
        iconView = new ImageView(activity);
        iconView.setImageDrawable(config.icon);
        // The icon sits at the bottom-left of the window, which leaves the extra width and height
        // of the expanded window free at the top-right for the dot.
        addView(iconView, new LayoutParams(config.size, config.size, android.view.Gravity.LEFT | android.view.Gravity.BOTTOM));
        setWillNotDraw(false);
        showRedDot = FloatBallPrefs.isNeedReadDot();
        // The window starts at the size that matches the current dot state.
        layoutParams = FloatBallLayoutParams.create(activity, showRedDot);
    }

    public void attachToWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
        // Only the first attach uses the starting place; later attaches reuse the position the
        // manager remembers from the last snap.
        if (!placed) {
            placed = true;
            // LEFT_TOP: against the left edge, margin below the top.
            manager.ballX = 0;
            manager.ballY = manager.getTopInset() + config.margin;
        }
        layoutParams.x = manager.ballX;
        layoutParams.y = manager.ballY;
        windowManager.addView(this, layoutParams);
    }

    public void detachFromWindow(WindowManager windowManager) {
        // Removed synchronously; clearing windowManager makes updateWindow do nothing until the
        // next attach.
        windowManager.removeViewImmediate(this);
        this.windowManager = null;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Reads the red dot state again and resizes the window to it.
     */
    public void refresh() {
        boolean dot = FloatBallPrefs.isNeedReadDot();
        // Sizes change only when the dot state flips; the redraw and window update run in both
        // cases.
        if (dot != showRedDot) {
            showRedDot = dot;
            layoutParams.width = dot ? expandedWidth : ballSize;
            layoutParams.height = dot ? expandedHeight : ballSize;
        }
        invalidate();
        updateWindow();
    }

    /**
     * The screen size changed: the ball goes back inside it, to the nearer edge.
     */
    public void onScreenChanged() {
        moveToEdge();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRedDot) {
            // The dot fills the extra width: with expandedWidth 60 and ballSize 48 the radius is
            // 6, and the centre sits 7 pixels from the right and top edges.
            float radius = (expandedWidth - ballSize) / 2f;
            canvas.drawCircle(getWidth() - radius - 1, radius + 1, radius, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves with the window, which
                // would shift coordinates taken relative to the view.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                dragging = false;
                // Returning true on down is needed to receive the move and up events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop on either axis, the touch stays a drag until up or cancel.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // The window follows the finger from where it started: a start at x 0 and dx
                    // 120.7 gives x 120.
                    layoutParams.x = downX + (int) dx;
                    layoutParams.y = downY + (int) dy;
                    updateWindow();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else {
                    // Only a touch that never passed the slop counts as a click.
                    manager.notifyBallClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled tap is dropped without a click, while a cancelled drag still snaps
                // to an edge.
                if (dragging) {
                    moveToEdge();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveToEdge() {
        int width = layoutParams.width;
        int height = layoutParams.height;
        int centerX = layoutParams.x + width / 2;
        // The window's centre picks the side: on a 1080-pixel screen, a 48-pixel window at x 600
        // has centre 624, which is past 540, so it goes to 1032.
        layoutParams.x = centerX < manager.screenWidth / 2 ? 0 : Math.max(0, manager.screenWidth - width);
        int minY = manager.getTopInset();
        // maxY is kept at least minY so the clamp stays valid when the window is taller than the
        // space below the inset.
        int maxY = Math.max(minY, manager.screenHeight - height);
        layoutParams.y = Math.min(Math.max(layoutParams.y, minY), maxY);
        // Stored in the manager so the next attach puts the ball here.
        manager.ballX = layoutParams.x;
        manager.ballY = layoutParams.y;
        updateWindow();
    }

    private void updateWindow() {
        // updateViewLayout is only valid for a view that is currently added to the window manager.
        if (windowManager != null && getParent() != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
}
