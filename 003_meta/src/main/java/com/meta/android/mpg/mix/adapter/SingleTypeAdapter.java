/*
 * Adapter for lists whose rows all share one layout. It registers a single delegate that accepts
 * every item and routes binding to the adapter's convert.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;

import com.meta.android.mpg.mix.delegate.ItemDelegate;

import java.util.List;

public abstract class SingleTypeAdapter<T> extends MultiTypeAdapter<T> {

    public SingleTypeAdapter(final Context context, final int layoutId, List<T> datas) {
        super(context, datas);

        addDelegate(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder helper, T t, int position) {
                // Forwards to the adapter's convert, which concrete subclasses override to bind
                // the row.
                SingleTypeAdapter.this.convert(helper, t, position);
            }
        });
    }
}
