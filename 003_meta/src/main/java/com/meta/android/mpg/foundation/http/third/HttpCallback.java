package com.meta.android.mpg.foundation.http.third;

/**
 * Result of HttpRequester.request, called on an OkHttp thread.
 */
public interface HttpCallback {

    void onSuccess(HttpResult response);

    void onFailure(Exception e);
}
