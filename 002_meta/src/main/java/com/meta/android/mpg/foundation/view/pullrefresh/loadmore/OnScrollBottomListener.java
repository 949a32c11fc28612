package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.widget.AbsListView;

public interface OnScrollBottomListener {

    void onScrollStateChanged(AbsListView view, int scrollState);

    /**
     * The list stopped with its last item visible.
     */
    void onScrollBottom();
}
