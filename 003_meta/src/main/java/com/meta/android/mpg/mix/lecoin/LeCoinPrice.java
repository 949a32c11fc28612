package com.meta.android.mpg.mix.lecoin;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped le coin price of one product, as the calc request answers it.
 */
public class LeCoinPrice {
    @SerializedName("price")
    public long price;
}
