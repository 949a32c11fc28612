/*
 * Holds what HttpEngine read from a response: the status code, one value per header name, and the
 * whole body as text, or null when there was no body.
 */
package com.meta.android.mpg.foundation.http.third;

import java.util.Map;

/**
 * Status code, headers and body text of an http response.
 */
public class HttpResponse {

    private final int code;
    private final Map<String, String> headers;
    private final String body;

    public HttpResponse(int code, Map<String, String> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
