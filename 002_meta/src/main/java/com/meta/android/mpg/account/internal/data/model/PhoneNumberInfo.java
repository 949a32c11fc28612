package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Phone binding state, with the number in both plain and encrypted form.
 */
public class PhoneNumberInfo {

    @SerializedName("bindPhone")
    public boolean bindPhone;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("phoneNumberEncrypt")
    public String phoneNumberEncrypt;
}
