package com.meta.android.mpg.mix.delegate;

import android.util.SparseArray;

import com.meta.android.mpg.mix.adapter.ViewHolder;

/**
 * Holds the delegates of a MultiTypeAdapter. A delegate's view type is the order in which it was
 * added, and an item goes to the first delegate that accepts it.
 */
public class ItemDelegateManager<T> {

    private final SparseArray<ItemDelegate<T>> delegates = new SparseArray<>();

    public ItemDelegateManager<T> addDelegate(ItemDelegate<T> delegate) {
        if (delegate != null) {
            delegates.put(delegates.size(), delegate);
        }
        return this;
    }

    public int getDelegateCount() {
        return delegates.size();
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemDelegate added for item at position " + position);
    }

    public ItemDelegate<T> getDelegate(T item, int position) {
        return delegates.get(getItemViewType(item, position));
    }

    public void convert(ViewHolder holder, T item, int position) {
        getDelegate(item, position).convert(holder, item, position);
    }
}
