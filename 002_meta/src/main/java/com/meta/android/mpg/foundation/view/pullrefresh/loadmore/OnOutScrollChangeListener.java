package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.widget.AbsListView;

/**
 * Scroll events of the list inside the refresh layout, for the page that hosts it.
 */
public interface OnOutScrollChangeListener {

    void onScrollStart();

    void onScrollStateChange(AbsListView view, int scrollState);
}
