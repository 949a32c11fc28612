/*
 * Gson model of membership status, holding an svip flag, a total count and an exclusive code
 * string.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class VipInfo {

    @SerializedName("svip")
    public boolean svip;

    @SerializedName("total")
    public int total;

    @SerializedName("exclusiveCode")
    public String exclusiveCode;
}
