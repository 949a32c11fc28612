package com.meta.android.mpg.foundation.http.third;

/**
 * The 2xx response that HttpRequester hands to HttpCallback.onSuccess.
 */
public class HttpResult extends HttpResponse {

    HttpResult(HttpResponse response) {
        super(response.getCode(), response.getHeaders(), response.getBody());
    }
}
