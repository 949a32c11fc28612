/*
 * Contract for starting the SDK with an app key and asking whether that start has succeeded.
 */
package com.meta.android.mpg.initialize;

import android.content.Context;

public interface Initializer {

    void initialize(Context context, String appKey, InitCallback cb);

    boolean isInitialized();
}
