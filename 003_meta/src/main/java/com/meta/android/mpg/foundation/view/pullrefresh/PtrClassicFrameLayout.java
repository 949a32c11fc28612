/*
 * setLoadMoreEnable chooses a helper by the type of the content view, builds a footer host from
 * the LoadMoreSupport (a LoadMoreFooter by default), and routes footer clicks and bottom scrolls
 * to startLoadMore. Three flags gate loading: loadMoreEnable, hasMore and loadingMore.
 * startLoadMore sets loadingMore and only loadMoreComplete clears it, so each loadMore call must
 * be answered with loadMoreComplete or no further page is asked for. The content child and any
 * custom footer must be set before the first enable.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.GridViewLoadMoreHelper;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.GridViewWithHeaderAndFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.ListViewLoadMoreHelper;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreAttacher;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreSupport;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnLoadMoreListener;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnOutScrollChangeListener;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnScrollBottomListener;

/**
 * PtrFrameLayout with a load-more footer under its list or grid content. Reaching the bottom, or
 * tapping the footer, asks the listener for the next page while more pages are expected.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private LoadMoreSupport footerSupport;
    private LoadMoreSupport.LoadMoreAdapterHost footer;
    private LoadMoreAttacher attacher;
    private OnLoadMoreListener loadMoreListener;
    private OnOutScrollChangeListener outScrollChangeListener;
    private boolean loadMoreEnable;
    /**
     * Starts true so the first bottom reach loads a page.
     */
    private boolean hasMore = true;
    private boolean loadingMore;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFooterView(LoadMoreSupport footerSupport) {
        this.footerSupport = footerSupport;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnOutScrollChangeListener(OnOutScrollChangeListener outScrollChangeListener) {
        this.outScrollChangeListener = outScrollChangeListener;
    }

    /**
     * The footer is added the first time this is enabled; later calls only show or hide it.
     */
    public void setLoadMoreEnable(boolean enable) {
        // Enabling twice returns here, so a second footer is never attached.
        if (loadMoreEnable == enable) {
            return;
        }
        loadMoreEnable = enable;
        if (!enable) {
            if (attacher != null) {
                attacher.hideFooter();
            }
            return;
        }
        if (attacher != null) {
            attacher.showFooter();
            return;
        }
        // Without a list or grid content no attacher is made, yet loadMoreEnable stays true; a
        // later enable returns early, so attaching is only tried again after disabling and
        // enabling.
        View content = getContentView();
        if (content instanceof GridViewWithHeaderAndFooter) {
            attacher = new GridViewLoadMoreHelper();
        } else if (content instanceof ListView) {
            attacher = new ListViewLoadMoreHelper();
        } else {
            return;
        }
        // Only read here, so a footer set after the first successful enable has no effect.
        if (footerSupport == null) {
            footerSupport = new LoadMoreFooter();
        }
        footer = footerSupport.createHost();
        attacher.attachFooter(content, footer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        attacher.setOnScrollBottomListener(content, new OnScrollBottomListener() {
            // Lets onScrollStart fire only on leaving idle: IDLE to TOUCH_SCROLL fires it,
            // TOUCH_SCROLL to FLING does not. It is updated even with no listener set.
            private int lastState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outScrollChangeListener != null) {
                    if (lastState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        outScrollChangeListener.onScrollStart();
                    }
                    outScrollChangeListener.onScrollStateChange(view, scrollState);
                }
                lastState = scrollState;
            }

            @Override
            public void onScrollBottom() {
                startLoadMore();
            }
        });
    }

    private void startLoadMore() {
        // Repeated bottom events or clicks while a page loads, after the last page, or while
        // disabled are ignored.
        if (!loadMoreEnable || !hasMore || loadingMore) {
            return;
        }
        // Set before the listener runs, so a loadMoreComplete called synchronously inside loadMore
        // is not overwritten afterwards.
        loadingMore = true;
        if (footer != null) {
            footer.showLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
        }
    }

    /**
     * Ends the current page load; with hasMore false the footer says there is nothing more and
     * reaching the bottom no longer loads.
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        // Only a later call with true makes loading possible again after hasMore was false.
        this.hasMore = hasMore;
        if (footer != null) {
            if (hasMore) {
                footer.showNormal();
            } else {
                footer.showNoMore();
            }
        }
    }
}
