/*
 * Gson model that pairs a user ID string with the token issued for it.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class UserNumber {
    //用户ID
    @SerializedName("userNumber")
    public String userNumber;

    //用户ID对应的token
    @SerializedName("userNumberToken")
    public String userNumberToken;
}
