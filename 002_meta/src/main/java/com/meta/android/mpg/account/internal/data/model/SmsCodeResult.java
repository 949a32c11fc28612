/*
 * Two string fields that Gson fills from JSON keys with different names.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class SmsCodeResult {

    @SerializedName("account")
    public String accountId;

    @SerializedName("signCode")
    public String ticket;

}
