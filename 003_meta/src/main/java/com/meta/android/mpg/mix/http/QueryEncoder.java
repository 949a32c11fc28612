package com.meta.android.mpg.mix.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

final class QueryEncoder {

    public static String buildUrl(String url, Map<String, Object> params) {
        return buildUrl(url, params, "UTF-8");
    }

    /**
     * Builds FULL url by given parameters.
     *
     * @param url base url
     * @param params request parameters
     * @param charset query embedding charset
     * @return url append query if query is valid
     */
    public static String buildUrl(String url, Map<String, Object> params, String charset) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (first) {
                builder.append("?");
                first = false;
            } else {
                builder.append("&");
            }
            String value;
            if (entry.getValue() != null) {
                value = encodeValue(entry.getValue().toString(), charset);
            } else {
                value = "";
            }
            builder.append(entry.getKey())
                    .append("=")
                    .append(value);
        }
        return builder.toString();
    }

    static String buildQuery(Map<String, Object> params) {
        return buildQuery(params, "UTF-8");
    }

    /**
     * Builds FULL-ENCODED query by given parameters.
     *
     * @param params request parameters
     * @param charset url query embedding charset
     * @return query string if params is valid
     */
    static String buildQuery(Map<String, Object> params, String charset) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                String key = encodeValue(param.getKey(), charset);
                String value;
                if (param.getValue() != null) {
                    value = encodeValue(param.getValue().toString(), charset);
                } else {
                    value = "";
                }
                // append separator
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key).append("=").append(value);
            }
        }
        return query.toString();
    }

    /**
     * Embeds param to query with friendly charset.
     *
     * @param value param value
     * @param charset query embedding charset
     * @return Embedded safe string
     */
    private static String encodeValue(String value, String charset) {
        if (charset == null) {
            charset = "UTF-8";
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
