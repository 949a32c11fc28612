/*
 * Holds one award entry of an activity, filled by Gson through the serialized names and
 * serializable so it can travel with its WelfareInfo.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwardInfo implements Serializable {
    /**
     * Compared with AwardStatus codes; WelfareInfo reads it only from the first award, to tell
     * held, used and overdue coupons apart.
     */
    @SerializedName("awardStatus")
    public int awardStatus;

    @SerializedName("goodsValue")
    public String goodsValue;

    @SerializedName("goodsId")
    public String goodsId;

    @SerializedName("goodsCode")
    public String goodsCode;

    @SerializedName("title")
    public String title;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("description")
    public String description;

    @SerializedName("iconUrl")
    public String iconUrl;

    @SerializedName("brieflyDescOne")
    public String brieflyDescOne;

    @SerializedName("brieflyDescTwo")
    public String brieflyDescTwo;

    /**
     * WelfareInfo blocks a cdkey claim when the first award's value is not positive, and lowers it
     * by one after a join, never below zero.
     */
    @SerializedName("leftLimit")
    public int leftLimit;

    @SerializedName("totalLimit")
    public int totalLimit;

    @SerializedName("awardDetailUrl")
    public String awardDetailUrl;
    
    @SerializedName("couponType")
    public int couponType;
    
    @SerializedName("couponLimitAmount")
    public int couponLimitAmount;
    
    @SerializedName("couponDeductionAmount")
    public int couponDeductionAmount;
    
    @SerializedName("couponDiscount")
    public float couponDiscount;
    
    @SerializedName("effStartTime")
    public long effStartTime;
    
    /**
     * Overwritten by WelfareInfo.updateJoinData with the end time returned when a coupon is
     * claimed.
     */
    @SerializedName("effEndTime")
    public long effEndTime;
    
    @SerializedName("unLimited")
    public boolean unLimited;
}
