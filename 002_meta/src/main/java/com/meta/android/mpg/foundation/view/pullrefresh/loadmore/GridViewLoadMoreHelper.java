/*
 * Adds a load-more footer to a grid that supports header and footer views, and reports when the
 * user reaches the end of the grid. attachFooter stores the grid and gives the host a factory that
 * inflates a footer layout, remembers it and adds it to the grid; showFooter and hideFooter then
 * add or remove that remembered view. setOnScrollBottomListener works apart from the footer: its
 * scroll and selection listeners call onScrollBottom when the last item is visible. showFooter and
 * hideFooter use the grid stored by attachFooter, so attachFooter must run first.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewLoadMoreHelper implements LoadMoreAttacher {
    /**
     * Cast from the view passed to attachFooter; null until that call.
     */
    private GridViewWithHeaderAndFooter gridView;

    /**
     * Set only inside createFooter; while it is null, showFooter and hideFooter leave the grid
     * unchanged.
     */
    private View footerView;

    @Override
    public boolean attachFooter(View view, LoadMoreSupport.LoadMoreAdapterHost loadMoreHost, final View.OnClickListener onClickListener) {
        gridView = (GridViewWithHeaderAndFooter) view;
        ListAdapter adapter = gridView.getAdapter();
        boolean r = false;
        if (loadMoreHost != null) {
            r = true;
            final Context context = gridView.getContext().getApplicationContext();
            loadMoreHost.setupFooter(new LoadMoreSupport.FooterFactory() {
                @Override
                public View createFooter(int layoutId) {
                    // Inflated with the grid as parent but not attached, so layout params fit the
                    // grid while addFooterView does the attaching.
                    View footerView = LayoutInflater.from(context).inflate(layoutId, gridView, false);
                    GridViewLoadMoreHelper.this.footerView = footerView;
                    return addFooterView(footerView);
                }

                public View addFooterView(View footer) {
                    gridView.addFooterView(footer);
                    return footer;
                }
            }, onClickListener);

            // re-set the adapter so the newly added footer is taken into account
            if (adapter != null) {
                gridView.setAdapter(adapter);
            }
        }
        return r;
    }

    @Override
    public void showFooter() {
        // Tests the grid's footer count rather than this footer, so nothing is added while any
        // footer is already present.
        if (gridView.getFooterViewCount() <= 0) {
            if (footerView != null) {
                gridView.addFooterView(footerView);
            }
        }
    }

    @Override
    public void hideFooter() {
        // Removes the remembered footer only when the grid reports at least one footer.
        if (gridView.getFooterViewCount() > 0) {
            if (footerView != null) {
                gridView.removeFooterView(footerView);
            }
        }
    }

    @Override
    public void setOnScrollBottomListener(View view, OnScrollBottomListener loadMoreListener) {
        // Uses the passed view rather than the stored grid, so this does not depend on
        // attachFooter.
        GridView gridView = (GridViewWithHeaderAndFooter) view;
        gridView.setOnScrollListener(new ScrollListener(loadMoreListener));
        gridView.setOnItemSelectedListener(new ItemSelectedListener(loadMoreListener));
    }

    private static class ScrollListener implements AbsListView.OnScrollListener {
        private OnScrollBottomListener listener;

        public ScrollListener(OnScrollBottomListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (listener != null) {
                listener.onScrollStateChanged(view, scrollState);
            }
            // idle and the last item is visible
            if (scrollState == 0 && (view.getLastVisiblePosition() + 1 == view.getCount())) {
                if (listener != null) {
                    listener.onScrollBottom();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    private static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private OnScrollBottomListener listener;

        public ItemSelectedListener(OnScrollBottomListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selection can reach the end without a scroll, so the same last-position test runs
            // here without requiring the idle state.
            if ((parent.getLastVisiblePosition() + 1 == parent.getCount())) {
                if (listener != null) {
                    listener.onScrollBottom();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
