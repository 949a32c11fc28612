/*
 * Wraps a non-2xx HttpResponse so callers can still read its status, headers and body; the message
 * names the status, as in "http status 404".
 */
package com.meta.android.mpg.foundation.http.third;

/**
 * A response whose status is not 2xx.
 */
public class HttpException extends Exception {

    private final HttpResponse httpResponse;

    public HttpException(HttpResponse httpResponse) {
        super("http status " + httpResponse.getCode());
        this.httpResponse = httpResponse;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
}
