package com.meta.android.mpg.mix.delegate;

import com.meta.android.mpg.mix.adapter.ViewHolder;

/**
 * One row type of a MultiTypeAdapter: its layout, which items it takes, and how it binds them.
 */
public interface ItemDelegate<T> {

    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
