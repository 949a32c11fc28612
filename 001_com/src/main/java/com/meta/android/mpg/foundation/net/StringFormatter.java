/*
 * Builds a full URL from a path. When the server URL system property is set it is prefixed to the
 * path; otherwise the built-in format pattern is applied.
 */
package com.meta.android.mpg.foundation.net;

import com.meta.android.mpg.mix.url.Environment;

public class StringFormatter {

    public static String format(String s){
        String serverUrl = System.getProperty(Environment.SERVER_URL_PROPERTY);
        if (serverUrl != null) {
            return serverUrl + s;
        }
        return String.format("", "", s);
    }

    public static String buildUrl(String s){
        return format(s);
    }

}
