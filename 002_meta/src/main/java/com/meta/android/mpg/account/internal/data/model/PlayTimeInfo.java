/*
 * Gson model of a play-time entry with integer status, type and level codes, a start and end time,
 * and a nested extra block.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class PlayTimeInfo {

    @SerializedName("status")
    public int status;

    @SerializedName("type")
    public int type;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("level")
    public int level;

    /**
     * Stays null when the JSON omits extra, so keyNum must be reached behind a null check.
     */
    @SerializedName("extra")
    public ExtraInfo extra;

    public static class ExtraInfo {

        @SerializedName("keyNum")
        public int keyNum;
    }

}
