package com.meta.android.mpg.account.internal.data.model.welfare;

import com.meta.android.thirdpart.gson.annotations.SerializedName;

import java.util.List;

public class WelfareGroup {

    @SerializedName("groupText")
    public String groupText;

    @SerializedName("activityList")
    public List<WelfareInfo> activityList;
}
