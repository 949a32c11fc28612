/*
 * Gson pair of a user number and its token string; each stays null if the JSON omits it.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class UserNumberInfo {

    @SerializedName("userNumber")
    public String userNumber;

    @SerializedName("userNumberToken")
    public String userNumberToken;

}
