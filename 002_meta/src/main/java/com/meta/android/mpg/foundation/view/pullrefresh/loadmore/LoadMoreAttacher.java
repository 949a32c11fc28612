package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;

/**
 * Adds a load-more footer to one kind of list view and reports when its bottom is reached.
 */
public interface LoadMoreAttacher {

    /**
     * Returns false when nothing was added.
     */
    boolean attachFooter(View view, LoadMoreSupport.LoadMoreAdapterHost loadMoreHost, View.OnClickListener onClickListener);

    void showFooter();

    void hideFooter();

    void setOnScrollBottomListener(View view, OnScrollBottomListener loadMoreListener);
}
