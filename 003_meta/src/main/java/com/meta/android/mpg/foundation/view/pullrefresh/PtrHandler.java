package com.meta.android.mpg.foundation.view.pullrefresh;

import android.view.View;

/**
 * Decides whether the content may be pulled down and starts the refresh when it is released.
 */
public interface PtrHandler {

    /**
     * Asked before a downward drag is taken over; false leaves the touch to the content.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
