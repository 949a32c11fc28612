package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.foundation.http.third.HttpBody;

import java.util.Map;

/**
 * The simple form body facade wrapper
 */
public class FormBody extends HttpBody {

    private Map<String, Object> params;

    public FormBody(Map<String, Object> params) {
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
        return QueryEncoder.buildQuery(params);
    }
}
