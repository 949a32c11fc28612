/*
 * Holds one inflated row view and caches the child views found by id, so repeated binds skip
 * findViewById. Each setter looks up a child, applies one property and returns the holder, so
 * calls can be chained.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> views;

    private View itemView;

    protected int position;

    public ViewHolder(Context context, final View itemView, ViewGroup parent, int position) {
        this.itemView = itemView;
        views = new SparseArray<>();
        // The holder is stored as the row's tag, and MultiTypeAdapter reads it back when the row
        // is reused.
        itemView.setTag(this);
    }

    /**
     * Checks the cache first and stores each findViewById result under its id. The cast is
     * unchecked, so asking for the wrong view type throws ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Same lookup as findView.
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public View getItemView() {
        return this.itemView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int colorRes) {
        View view = findView(viewId);
        view.setBackgroundResource(colorRes);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView textView = findView(viewId);
        textView.setTextColor(textColor);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
