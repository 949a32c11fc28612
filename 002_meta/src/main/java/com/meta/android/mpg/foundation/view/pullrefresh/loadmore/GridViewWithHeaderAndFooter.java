/*
 * Shows footer views below a grid's items by wrapping the caller's adapter in FooterAdapter, which
 * appends extra cells after the real items. The count is the items, then empty cells that finish
 * the last item row, then one full row per footer. The first cell of each footer row holds the
 * footer inside a FullWidthLayout, which measures it at the grid's inner width. Footers are kept
 * in a list on the grid, so adding or removing one makes the current wrapper notify the grid. The
 * wrapper also passes on the wrapped adapter's change events through an observer, which setAdapter
 * unregisters when it replaces the wrapper.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can show footer views under its items. Each footer takes a whole row: the last
 * item row is padded with empty cells, the footer sits in the first cell of its own row and is
 * measured at the full grid width, and the other cells of that row stay empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The order here is the order footers appear in, top to bottom; getView picks a footer by its
     * row among the footer rows.
     */
    private final List<View> footerViews = new ArrayList<View>();
    /**
     * Null until setAdapter gets a non-null adapter; footers added before that are counted once it
     * is set.
     */
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (footerAdapter != null) {
            // Without this the grid would keep the old count and never lay out the new footer row.
            footerAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeFooterView(View view) {
        boolean removed = footerViews.remove(view);
        if (removed && footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    /**
     * Setting the adapter returned by getAdapter again keeps the caller's adapter inside.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unwrapping first avoids a wrapper inside a wrapper, which would add the padding and
        // footer rows twice.
        if (adapter instanceof FooterAdapter) {
            adapter = ((FooterAdapter) adapter).wrapped;
        }
        if (footerAdapter != null) {
            // Stops the old wrapped adapter from notifying a wrapper the grid no longer uses.
            footerAdapter.release();
            footerAdapter = null;
        }
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        footerAdapter = new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        /**
         * Passes the wrapped adapter's changes on, so the grid also recomputes padding and footer
         * positions.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int columns() {
            // getNumColumns can be below 1, for example while the column count is not yet known;
            // clamping keeps every modulo and division below from using zero or a negative number.
            return Math.max(1, getNumColumns());
        }

        private int padding() {
            int count = wrapped.getCount();
            // Empty cells needed to finish the last item row: 7 items in 3 columns give (3 - 1) %
            // 3 = 2, 6 items give (3 - 0) % 3 = 0, and 0 items give 0.
            return (columns() - count % columns()) % columns();
        }

        @Override
        public int getCount() {
            if (footerViews.isEmpty()) {
                return wrapped.getCount();
            }
            // Each footer takes a whole row: 7 items, 3 columns and one footer give 7 + 2 + 3 = 12
            // cells, with the footer at position 9.
            return wrapped.getCount() + padding() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < wrapped.getCount() ? wrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Padding and footer cells report not enabled, so the answer must be false whenever
            // there is a footer.
            return footerViews.isEmpty() && wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position < wrapped.getCount() && wrapped.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // The extra type, numbered wrapped.getViewTypeCount(), is for the empty cells, so
            // their views are recycled only among themselves.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int count = wrapped.getCount();
            if (position < count) {
                return wrapped.getItemViewType(position);
            }
            // With 7 items, 3 columns and 2 padding cells, position 9 gives offset 0 (first
            // footer), 12 gives offset 3 (second footer), and 10 and 11 give empty cells.
            int offset = position - count - padding();
            if (offset >= 0 && offset % columns() == 0) {
                // footers are never recycled, each is bound to its own view
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return wrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = wrapped.getCount();
            if (position < count) {
                return wrapped.getView(position, convertView, parent);
            }
            int offset = position - count - padding();
            if (offset >= 0 && offset % columns() == 0) {
                // offset / columns() is the footer's index: offset 3 with 3 columns selects the
                // second footer.
                View footer = footerViews.get(offset / columns());
                // A view can have only one parent, and the footer may still sit in a container
                // from an earlier getView call, so it is detached before being added again.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                FullWidthLayout container = new FullWidthLayout(parent.getContext());
                container.addView(footer);
                return container;
            }
            // A convertView here can only come from the empty-cell type, so it is reused as is.
            View empty = convertView != null ? convertView : new View(parent.getContext());
            empty.setVisibility(View.INVISIBLE);
            empty.setMinimumHeight(0);
            return empty;
        }
    }

    /**
     * Measures its child at the width of the whole grid instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's width inside its padding, which is the room a full row has.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Before the grid has been measured this is not positive, and the spec passed in by
            // the grid is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
