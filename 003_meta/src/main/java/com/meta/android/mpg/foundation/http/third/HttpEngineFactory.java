package com.meta.android.mpg.foundation.http.third;

import android.content.Context;

/**
 * Creates the http engine. Every engine shares one OkHttp client.
 */
public class HttpEngineFactory {

    public static HttpEngine create(Context context) {
        return new HttpEngine();
    }
}
