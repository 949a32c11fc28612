/*
 * Groups activities under one heading text, parsed by Gson from the groupText and activityList
 * keys.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelfareGroup {

    @SerializedName("groupText")
    public String groupText;

    @SerializedName("activityList")
    public List<WelfareInfo> activityList;
}
