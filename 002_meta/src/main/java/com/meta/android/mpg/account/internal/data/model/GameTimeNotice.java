/*
 * Gson model of a play-time notice, read only through its getters.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class GameTimeNotice {

    @SerializedName("message")
    private String message;

    @SerializedName("popup")
    private String popup;

    @SerializedName("type")
    private String type;

    /**
     * This is a primitive long, so it stays 0 when the JSON omits it, and a missing value cannot
     * be told apart from zero remaining time.
     */
    @SerializedName("surplusGameTime")
    private long surplusGameTime;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getSurplusGameTime() {
        return surplusGameTime;
    }
}
