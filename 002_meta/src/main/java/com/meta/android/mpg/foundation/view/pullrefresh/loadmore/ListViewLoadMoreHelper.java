/*
 * Connects a load-more footer to a ListView. attachFooter lets the footer host inflate its layout
 * through a factory that also adds the view to the list, and the helper keeps that view so
 * showFooter and hideFooter can add it back or take it off. setOnScrollBottomListener replaces the
 * list's scroll listener, forwards each scroll state change and adds a bottom event when scrolling
 * stops at the end.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more attacher for ListView: the footer is a list footer view and the bottom is reached when
 * scrolling stops with the last row visible.
 */
public class ListViewLoadMoreHelper implements LoadMoreAttacher {
    private ListView listView;

    private View footerView;

    @Override
    public boolean attachFooter(View view, LoadMoreSupport.LoadMoreAdapterHost loadMoreHost, View.OnClickListener onClickListener) {
        // Kept even when no host is given, so showFooter and hideFooter can still reach the list.
        listView = (ListView) view;
        if (loadMoreHost == null) {
            return false;
        }
        loadMoreHost.setupFooter(new LoadMoreSupport.FooterFactory() {
            @Override
            public View createFooter(int layoutId) {
                footerView = LayoutInflater.from(listView.getContext()).inflate(layoutId, listView, false);
                // Added as a footer that is not selectable and has no data object, so it does not
                // behave as a normal list row.
                listView.addFooterView(footerView, null, false);
                return footerView;
            }
        }, onClickListener);
        return true;
    }

    @Override
    public void showFooter() {
        // This counts every footer of the list, not just this one, so the view is not added while
        // any footer is present.
        if (listView.getFooterViewsCount() <= 0 && footerView != null) {
            listView.addFooterView(footerView, null, false);
        }
    }

    @Override
    public void hideFooter() {
        if (listView.getFooterViewsCount() > 0 && footerView != null) {
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void setOnScrollBottomListener(View view, final OnScrollBottomListener loadMoreListener) {
        ((ListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadMoreListener != null) {
                    loadMoreListener.onScrollStateChanged(view, scrollState);
                    // getCount includes header and footer views, so this holds when the last
                    // position, which is the footer when one is shown, is on screen.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 == view.getCount()) {
                        loadMoreListener.onScrollBottom();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
