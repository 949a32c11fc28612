/*
 * Gson model for membership status: a super-member flag, a total count and the user's exclusive
 * code for the current game.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class VipStatus {
    //是否超级会员
    @SerializedName("svip")
    public boolean svip;

    //总数
    @SerializedName("total")
    public int total;

    //当前用户在该游戏的专属码
    @SerializedName("exclusiveCode")
    public String exclusiveCode;
}
