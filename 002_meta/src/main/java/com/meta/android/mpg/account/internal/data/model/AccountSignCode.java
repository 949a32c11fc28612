package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account name paired with its sign code.
 */
public class AccountSignCode {

    @SerializedName("account")
    public String account;

    @SerializedName("signCode")
    public String signCode;

}
