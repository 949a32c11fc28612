/*
 * Carries the result of claiming an activity; WelfareInfo.updateJoinData copies goodsValue for
 * cdkey activities and effEndTime for coupons.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WelfareJoinInfo implements Serializable {

    @SerializedName("goodsValue")
    public String goodsValue;
    @SerializedName("effEndTime")
    public long effEndTime;

    @SerializedName("customerServiceCode")
    public String customerServiceCode;

    @SerializedName("customerServiceMsg")
    public String customerServiceMsg;
}
