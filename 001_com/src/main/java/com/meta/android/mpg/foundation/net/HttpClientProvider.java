/*
 * Holds the single OkHttpClient that every request here shares, and builds URL query strings.
 * Requests go through enqueue, so each one runs asynchronously and reports to the given Callback.
 */
package com.meta.android.mpg.foundation.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class HttpClientProvider {

    final static MediaType JSON;

    private static OkHttpClient client;

    static {
        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        // JSON is the content type HttpUtil uses for JSON post bodies.
        JSON = MediaType.parse("application/json; charset=utf-8");
        MediaType.parse("application/xml; charset=utf-8");
        MediaType.parse("multipart/form-data; charset=utf-8");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both connect and read time out after 10 seconds, and a timeout then surfaces through
        // Callback.onFailure.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        client = builder.build();
    }



    static void enqueue(Request request, Callback callback){
        client.newCall(request).enqueue(callback);
    }

    /**
     * This always inserts "?", so an empty map gives the URL followed by a bare "?".
     */
    static String appendQuery(String url, Map<String, String> params) {
        return url + "?" + toQuery(params);
    }


    static String toQuery(Map<String, String> params) {
        return toQuery(params, "UTF-8");
    }

    /**
     * params must not be null. Entries follow the map's iteration order, keys and values are
     * URL-encoded, and a null value becomes empty, so {"q":"a b","p":null} gives "q=a+b&p=".
     */
    static String toQuery(Map<String, String> params, String encode) {

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = encode(entry.getKey(), encode);
            String value = entry.getValue() != null ? encode(entry.getValue(), encode) : "";

            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }

        return sb.toString();
    }

    /**
     * A null charset means UTF-8, and a charset name Java does not support becomes an
     * IllegalArgumentException.
     */
    private static String encode(String key, String encode) {
        String charset = encode == null ? "UTF-8" : encode;
        try {
            return URLEncoder.encode(key, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
