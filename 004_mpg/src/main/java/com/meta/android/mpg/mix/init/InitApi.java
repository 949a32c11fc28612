/*
 * Contract for starting SDK initialization with an app key and callback, retriggering it, and
 * querying its state.
 */
package com.meta.android.mpg.mix.init;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;

public interface InitApi {

    void init(final Context context, final String appKey, final InitCallback callback);

    void start();

    boolean isInitialized();

    boolean isAvailable();
}
