/*
 * One callback with no arguments, asking for more items to be loaded.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
