/*
 * Order record that Gson maps to and from JSON; each field binds to the key in its SerializedName
 * annotation, so renaming a Java field leaves its JSON key unchanged.
 */
package com.meta.android.mpg.mix.order;

import com.google.gson.annotations.SerializedName;

public class CreatedOrder {
    @SerializedName("orderCode")
    public String orderCode;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("productName")
    public String productName;

    @SerializedName("payAmount")
    public int payAmount;

    @SerializedName("couponAmount")
    public int couponAmount;

    @SerializedName("count")
    public int count;


    @SerializedName("expirePayDuration")
    public String expirePayDuration;
}
