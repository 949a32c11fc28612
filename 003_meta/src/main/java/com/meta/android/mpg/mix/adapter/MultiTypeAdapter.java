/*
 * Backs a BaseAdapter with a list of items whose rows are produced by delegates held in an
 * ItemDelegateManager. The delegates pick each row's view type and layout. getView inflates or
 * reuses a row, wraps it in a ViewHolder and passes it to convert, which forwards to the delegates
 * unless a subclass overrides it. setItems and addItems change the shared list and refresh the
 * view.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meta.android.mpg.mix.delegate.ItemDelegate;
import com.meta.android.mpg.mix.delegate.ItemDelegateManager;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    private ItemDelegateManager delegates;

    public MultiTypeAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced by an empty one, so getCount and getItem can use items without
        // null checks.
        if (items == null) {
            this.items = new ArrayList<>();
        }
        delegates = new ItemDelegateManager();
    }

    private boolean hasDelegates() {
        return delegates.getDelegateCount() > 0;
    }

    /**
     * With add false the current contents are cleared first, so a null argument empties the
     * adapter. With add true the new items are appended after the existing ones. Either way the
     * view is told to redraw.
     */
    private void updateItems(List<T> items, boolean add) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (!add) {
            this.items.clear();
        }

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public MultiTypeAdapter addDelegate(ItemDelegate<T> delegate) {
        delegates.addDelegate(delegate);
        return this;
    }

    /**
     * Each registered delegate counts as one view type. Without delegates the BaseAdapter default
     * is used.
     */
    @Override
    public int getViewTypeCount() {
        if (hasDelegates()) {
            return delegates.getDelegateCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasDelegates()) {
            return delegates.getItemViewType(items.get(position), position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDelegate delegate = delegates.getDelegate(items.get(position), position);
        int layoutRes = delegate.getLayoutId();
        ViewHolder viewHolder;
        // A new row is inflated with the delegate's layout, and the ViewHolder constructor stores
        // itself as the row's tag, which the reuse branch reads back. onViewCreated runs only
        // here, once per inflated row.
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder(context, itemView, parent, position);
            onViewCreated(viewHolder, viewHolder.getItemView());
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
        }
        convert(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    protected void convert(ViewHolder viewHolder, T item, int position) {
        delegates.convert(viewHolder, item, position);
    }

    public void onViewCreated(ViewHolder holder, View itemView) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits to it appear only after the
     * adapter is refreshed.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        updateItems(items, false);
    }

    public void addItems(List<T> items) {
        updateItems(items, true);
    }
}
