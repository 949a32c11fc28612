/*
 * Turns a url, method, headers and optional text body into an asynchronous OkHttp call. execute
 * builds the request and takes any Content-Type header out of the header list to use as the body's
 * media type. It then enqueues the call on one shared client with 10-second connect and read
 * timeouts. The response is copied into an HttpResponse and closed before the callback runs, and
 * the status picks onResponse or onError.
 */
package com.meta.android.mpg.foundation.http.third;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous http engine on OkHttp. A 2xx response goes to onResponse; any other status goes to
 * onError as an HttpException that carries the response. Both run on an OkHttp thread.
 */
public class HttpEngine {

    /**
     * Request body, sent as the given content.
     */
    public interface Body {
        String getContent();
    }

    public interface Callback {
        void onResponse(HttpResponse response);

        void onError(Exception e);
    }

    private static final String DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    HttpEngine() {
    }

    /**
     * Starts the request. A malformed url throws here, before anything is sent.
     *
     * @param body null for a request without body (GET)
     */
    public void execute(String url, String method, Map<String, String> headers, Body body,
                        final Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = DEFAULT_CONTENT_TYPE;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The body carries the content type
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    // Example: headers {Content-Type: text/plain, X-Id: 7} send X-Id as a header
                    // and the body as text/plain; without that header the body goes as UTF-8 JSON.
                    contentType = entry.getValue();
                } else {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (body == null) {
            // OkHttp accepts a null body for GET, but methods such as POST that require a body
            // make this call throw synchronously.
            builder.method(method, null);
        } else {
            String content = body.getContent();
            // A null content is sent as an empty body of the chosen type.
            builder.method(method, RequestBody.create(MediaType.parse(contentType), content == null ? "" : content));
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse httpResponse;
                try {
                    httpResponse = toHttpResponse(response);
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                } finally {
                    // Closing in finally releases the connection even when reading the body fails;
                    // isSuccessful afterwards reads only the status code.
                    response.close();
                }
                if (response.isSuccessful()) {
                    callback.onResponse(httpResponse);
                } else {
                    // A non-2xx caller still gets the full response through
                    // HttpException.getHttpResponse.
                    callback.onError(new HttpException(httpResponse));
                }
            }
        });
    }

    private static HttpResponse toHttpResponse(Response response) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        ResponseBody body = response.body();
        // A repeated header name keeps only one value, the last, since response.header returns the
        // last value; the whole body is read into memory as text.
        return new HttpResponse(response.code(), headers, body == null ? null : body.string());
    }
}
