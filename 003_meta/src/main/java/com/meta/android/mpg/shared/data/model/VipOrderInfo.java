package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Member (ad-free privilege) order as the pay events report it.
 */
public class VipOrderInfo {

    /**
     * 价格，单位分
     */
    @SerializedName("price")
    public int price;

    @SerializedName("grade")
    public String grade;

    @SerializedName("membercenterType")
    public String membercenterType;

    @SerializedName("happyCoin")
    public String happyCoin;

    @SerializedName("membersPayType")
    public int membersPayType;
}
