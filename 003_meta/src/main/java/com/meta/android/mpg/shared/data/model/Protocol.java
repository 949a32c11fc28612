/*
 * A protocol entry with a code, title and link, built either by the constructor or by Gson.
 * isValid screens out entries that lack text or a usable URL.
 */
package com.meta.android.mpg.shared.data.model;

import android.text.TextUtils;

import com.meta.android.mpg.mix.url.UrlUtils;
import com.google.gson.annotations.SerializedName;

public class Protocol {
    @SerializedName("code")
    public int code;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    public Protocol(int code, String title, String url) {
        this.code = code;
        this.title = title;
        this.url = url;
    }

    /**
     * Both the title and the url must be non-empty. The url is passed to UrlUtils.isValidUrl only
     * after the empty check.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(url) || !UrlUtils.isValidUrl(url)) {
            return false;
        }
        return true;
    }
}
