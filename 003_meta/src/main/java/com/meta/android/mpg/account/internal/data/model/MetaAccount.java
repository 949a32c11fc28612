/*
 * Gson model for a login response. It bundles the user's profile, a game token read from the
 * combineToken key, a new-user flag and an optional multi-account rule.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class MetaAccount {
    //uuid
    @SerializedName("uuid")
    public String uuid;
    //用户信息
    @SerializedName("myInfo")
    public AccountInfo myInfo;
    //是否是新用户
    @SerializedName("gameNewUser")
    public boolean gameNewUser;
    //游戏token
    @SerializedName("combineToken")
    public String gameToken;

    //多账号校验结果信息
    @SerializedName("rule")
    public MultiAccountInfo rule;

    @Override
    public String toString() {
        // rule is left out of this text.
        return "MetaAccount{" +
                "uuid='" + uuid + '\'' +
                ", myInfo=" + myInfo +
                ", gameNewUser=" + gameNewUser +
                ",gameToken=" + gameToken +
                '}';
    }

    public boolean isDeviceOverLimit() {
        // True only when a rule was present and its multiAccount is exactly 1. A missing rule
        // yields false rather than throwing.
        return rule!=null && rule.multiAccount == 1;
    }
}
