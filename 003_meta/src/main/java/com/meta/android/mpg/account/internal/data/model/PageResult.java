/*
 * Generic Gson model for one page of a paged list, holding the items of type T, a total count and
 * a flag marking the last page.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResult<T> {
    //分页结束的标志
    @SerializedName("end")
    public boolean end;

    //总数
    @SerializedName("total")
    public int total;

    //当前页返回数据
    @SerializedName("dataList")
    public List<T> dataList;
}
