package com.meta.android.mpg.mix.url;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * Only http and https addresses count as valid links.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
