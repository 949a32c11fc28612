/*
 * Gson model for the poll delays, in seconds, read from the pullPayResultIntevals key.
 */
package com.meta.android.mpg.mix.order2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderIntervals {

    @SerializedName("pullPayResultIntevals")
    public List<Integer> intervals;
}
