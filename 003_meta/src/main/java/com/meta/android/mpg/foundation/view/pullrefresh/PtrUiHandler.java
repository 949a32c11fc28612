package com.meta.android.mpg.foundation.view.pullrefresh;

import com.meta.android.mpg.mix.ptr.PtrIndicator;

/**
 * UI callbacks of a PtrFrameLayout. Several handlers can be combined with {@link HandlerChain}.
 */
public interface PtrUiHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * HandlerChain passes the same touch state, status and indicator to every handler.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}
