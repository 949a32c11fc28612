/*
 * Status goes from INIT to PREPARE when a downward drag is taken over, to LOADING on a release
 * past the refresh offset, and through COMPLETE back to INIT in refreshComplete; a release short
 * of the offset resets straight to INIT. Each step notifies the UI handler chain, and each content
 * move reports its position through the indicator. A pull only starts from INIT, so a refresh must
 * end with refreshComplete before another can begin.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.meta.android.mpg.mix.ptr.PtrIndicator;

/**
 * Frame around one content view that can be pulled down to refresh. The pull only starts when the
 * PtrHandler allows it; the content then follows the finger at half speed and, when released past
 * the refresh offset, stays there until refreshComplete.
 */
public class PtrFrameLayout extends FrameLayout {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private byte status = PTR_STATUS_INIT;
    private PtrHandler ptrHandler;
    private final HandlerChain uiHandlers = HandlerChain.newChain();
    private final PtrIndicator indicator = new PtrIndicator();
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The minimum downward travel before a drag is taken from the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp of pull starts a refresh.
        indicator.setOffsetToRefresh((int) (60 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * The last child is the content.
     */
    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUiHandler handler) {
        HandlerChain.addHandler(uiHandlers, handler);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Example with slop 8: dx 5 and dy 20 is taken over when the handler agrees; dx 30
                // and dy 20 is left to the content. No header view exists, so the handler gets
                // null.
                if (status == PTR_STATUS_INIT && dy > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && ptrHandler != null
                        && ptrHandler.checkCanDoRefresh(this, getContentView(), null)) {
                    dragging = true;
                    status = PTR_STATUS_PREPARE;
                    uiHandlers.onUIRefreshPrepare(this);
                }
                break;
            default:
                break;
        }
        // Once dragging, true sends the rest of the gesture to onTouchEvent instead of the child.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not taken over get FrameLayout's default handling.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Offset is half the travel from the down point, not from where the slop was
                // crossed: 150px down gives 75px; moving above the start clamps to 0.
                moveContent(Math.max(0, (int) ((event.getY() - downY) / 2)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared first so the next gesture starts undragged whatever onRelease does.
                dragging = false;
                onRelease();
                return true;
            default:
                return true;
        }
    }

    private void onRelease() {
        // With density 2 the offset is 120px, so the finger must travel about 240px because the
        // content moves at half speed.
        if (indicator.isOverOffsetToRefresh()) {
            status = PTR_STATUS_LOADING;
            uiHandlers.onUIRefreshBegin(this);
            if (ptrHandler != null) {
                ptrHandler.onRefreshBegin(this);
            }
        } else {
            reset();
        }
    }

    /**
     * Ends a refresh started by a release: the content goes back to the top.
     */
    public void refreshComplete() {
        // Calls outside a loading refresh are ignored.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        uiHandlers.onUIRefreshComplete(this);
        reset();
    }

    private void reset() {
        // The position change is reported while status still holds the old value; the content
        // jumps back with no animation.
        moveContent(0, false);
        status = PTR_STATUS_INIT;
        uiHandlers.onUIReset(this);
    }

    private void moveContent(int posY, boolean underTouch) {
        indicator.setCurrentPos(posY);
        View content = getContentView();
        if (content != null) {
            // Translation moves the content without a new layout pass.
            content.setTranslationY(posY);
        }
        uiHandlers.onUIPositionChange(this, underTouch, status, indicator);
    }
}
