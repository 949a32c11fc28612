/*
 * Gson model of an order's paid and shipped flags, mapped from JSON keys of the same names.
 */
package com.meta.android.mpg.mix.order2;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {
    @SerializedName("paid")
    public boolean paid;

    @SerializedName("shipped")
    public boolean shipped;
}
