package com.meta.android.mpg.mix.lecoin;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped le coin balance of the player. leCoins is the whole balance that a le coin payment
 * is checked against; the two accounts are its parts.
 */
public class PayOrder {
    @SerializedName("leCoins")
    public long leCoins;

    @SerializedName("leCoinAccount")
    public long leCoinAccount;

    @SerializedName("giftAccount")
    public long giftAccount;
}
