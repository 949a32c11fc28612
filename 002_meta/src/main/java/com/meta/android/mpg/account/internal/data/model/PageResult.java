/*
 * Generic Gson page wrapper holding a list of items of type T, a total and an end flag.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResult<T> {

    @SerializedName("dataList")
    public List<T> dataList;

    @SerializedName("total")
    public int total;

    @SerializedName("end")
    public boolean end;

}
