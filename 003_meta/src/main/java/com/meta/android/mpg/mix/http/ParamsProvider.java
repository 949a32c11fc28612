package com.meta.android.mpg.mix.http;

import java.util.Map;

/**
 * The interface of parameter provider.
 */
public interface ParamsProvider {

    /**
     * Returns params for request
     * @return params
     */
    Map<String, String> getParams();
}
