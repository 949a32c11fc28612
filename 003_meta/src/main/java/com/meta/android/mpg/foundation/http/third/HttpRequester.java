/*
 * Adds retries on top of HttpEngine. request reads the provider's body once and send makes attempt
 * 1. Each engine error, whether an I/O failure or a non-2xx HttpException, starts the next attempt
 * immediately until maxAttempts is reached. Only then does onFailure receive the last error.
 */
package com.meta.android.mpg.foundation.http.third;

import android.content.Context;

import java.util.Map;

/**
 * Sends a raw body and reports success for a 2xx response. A failed request is sent again until
 * it has been tried the number of times given to obtain.
 */
public class HttpRequester {

    private final HttpEngine engine;
    private final int maxAttempts;

    private HttpRequester(HttpEngine engine, int maxAttempts) {
        this.engine = engine;
        this.maxAttempts = maxAttempts;
    }

    public static HttpRequester obtain(Context context, int maxAttempts) {
        return new HttpRequester(HttpEngineFactory.create(context), maxAttempts);
    }

    public void request(String url, String method, Map<String, String> headers,
                        RequestBodyProvider provider, HttpCallback callback) {
        // The body is read once here and reused on every retry, so the provider is asked only once
        // per request.
        final String content = provider == null ? null : provider.getBody();
        HttpEngine.Body body = content == null ? null : new HttpEngine.Body() {
            @Override
            public String getContent() {
                return content;
            }
        };
        send(url, method, headers, body, callback, 1);
    }

    private void send(final String url, final String method, final Map<String, String> headers,
                      final HttpEngine.Body body, final HttpCallback callback, final int attempt) {
        try {
            engine.execute(url, method, headers, body, new HttpEngine.Callback() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (callback != null) {
                        callback.onSuccess(new HttpResult(response));
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Example: with maxAttempts 3, errors on attempts 1 and 2 resend, and an error
                    // on attempt 3 is reported; maxAttempts 0 or 1 reports the first error.
                    if (attempt < maxAttempts) {
                        send(url, method, headers, body, callback, attempt + 1);
                    } else if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
