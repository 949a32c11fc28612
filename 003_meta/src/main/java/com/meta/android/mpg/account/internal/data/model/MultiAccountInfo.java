package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 多账户校验结果
 */
public class MultiAccountInfo {
    //是否为多账号管控用户，0-不受管控，1-受多账号管控
    @SerializedName("multiAccount")
    public int multiAccount;
}
