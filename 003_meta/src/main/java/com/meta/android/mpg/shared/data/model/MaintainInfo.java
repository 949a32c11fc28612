/*
 * Maintenance notice, bound to JSON keys by Gson. It carries a title, a body text, an expiry
 * timestamp and a remaining-time value.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class MaintainInfo {
    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("expireAt")
    public long expireAt;

    @SerializedName("remainTimeMillis")
    public long remainTimeMillis;

    /**
     * Prints all four fields, with the two strings quoted.
     */
    @Override
    public String toString() {
        return "MaintainInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", expireAt=" + expireAt +
                ", remainTimeMillis=" + remainTimeMillis +
                '}';
    }
}
