package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Phone binding state of an account: whether a phone is bound, the number as shown to the user,
 * and the encrypted number that the forgotten-password requests send.
 */
public class BindInfo {

    @SerializedName("bindPhone")
    public boolean isBound;

    @SerializedName("phoneNumber")
    public String maskedPhone;

    @SerializedName("phoneNumberEncrypt")
    public String phoneNumber;
}
