package com.meta.android.mpg.mix.util3;

import android.net.Uri;

/**
 * Adds query parameters to a url.
 */
public class UrlParamUtil {

    /**
     * Appends key=value (encoded) to the query of url. A null url is returned as null, and a null
     * value is sent empty.
     */
    public static String appendParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter(key, value == null ? "" : value)
                .build()
                .toString();
    }
}
