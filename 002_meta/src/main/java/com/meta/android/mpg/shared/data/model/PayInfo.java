/*
 * Maps a pay request from JSON through Gson, with price defaulting to 0 and sceneCode to "150"
 * when the keys are absent. toMemberParam turns it into the MemberParam used for purchases.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {
    @SerializedName("fun_id")
    public String funId;

    @SerializedName("price")
    public int price=0;

    @SerializedName("grade")
    public String grade;

    @SerializedName("source")
    public String source;

    @SerializedName("param_str1")
    public String paramStr1;

    @SerializedName("param_str2")
    public String paramStr2;

    @SerializedName("param_str3")
    public String paramStr3;

    /**
     * Mapped from "param_long1" but held as a String, so Gson keeps the JSON value as text.
     */
    @SerializedName("param_long1")
    public String paramLong1;

    @SerializedName("param_long2")
    public String paramLong2;

    @SerializedName("pay_type")
    public int payType;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("productName")
    public String productName;

    /**
     * Gson keeps "150" only when the key is absent; an explicit JSON null replaces it with null.
     */
    @SerializedName("sceneCode")
    public String sceneCode = "150";

    @SerializedName("cpExtra")
    public String cpExtra;

    @SerializedName("reason")
    public String reason;

    @SerializedName("extendJson")
    public String extendJson;

    @SerializedName("happyCoin")
    public String happyCoin;

    /**
     * Has no annotation, so Gson maps it from a JSON key named "extra".
     */
    public String extra;

    /**
     * Copies product, price, scene and coin fields, maps payType to payChannel and fixes the count
     * at 1; memberType, cpExtra and reason are not copied and stay null.
     */
    public MemberParam toMemberParam() {
        MemberParam iMemberParam=new MemberParam();
        iMemberParam.productCode = productCode;
        iMemberParam.productName = productName;
        iMemberParam.productCount = 1;
        iMemberParam.payChannel = payType;
        iMemberParam.price = price;
        iMemberParam.sceneCode = sceneCode;
        iMemberParam.happyCoin = happyCoin;

        return iMemberParam;
    }

}
