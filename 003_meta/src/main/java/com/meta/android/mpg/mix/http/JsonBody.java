/*
 * Serialises the params map as a JSON object string for HttpClient.postJson requests; a null map
 * yields an empty body rather than an empty object.
 */
package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.foundation.http.third.HttpBody;

import java.util.Map;

import org.json.JSONObject;

/**
 * The simple json body facade wrapper
 */
public class JsonBody extends HttpBody {

    private Map<String, Object> params;

    public JsonBody(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Get request post body
     */
    @Override
    public String getContent() {
        if (params == null) {
            return "";
        }
        return new JSONObject(params).toString();
    }
}
