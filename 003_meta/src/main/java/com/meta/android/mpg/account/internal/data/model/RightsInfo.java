/*
 * Gson model for one user right, with its type, level and status, a validity window given by start
 * and end timestamps, and a nested extra object.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class RightsInfo {

    //类别
    @SerializedName("type")
    public int type;

    public static class Extra{
        @SerializedName("keyNum")
        public int keyNum;
    }

    /**
     * Stays null when the payload has no extra object, so keyNum must be read behind a null check.
     */
    @SerializedName("extra")
    public Extra extra;

    //等级
    @SerializedName("level")
    public int level;

    //开始时间戳
    @SerializedName("startTime")
    public long startTime;

    //结束时间戳
    @SerializedName("endTime")
    public long endTime;

    @SerializedName("status")
    public int status;
}
