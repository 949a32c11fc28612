/*
 * Gson model for a response that carries a list of hit results, each of which stores its flag as
 * an int.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  命中校验响应数据实体类
 */
public class HitResponse {
    //请求结果列表
    @SerializedName("results")
    private List<HitResult> results;

    public List<HitResult> getResults() {
        return results;
    }

    public static class HitResult {
        //是否命中配置
        @SerializedName("isHit")
        public int hit;

        //是否命中
        public boolean isHit() {
            // Only the value 1 counts as a hit. A value of 0 or 2, or an absent field that stays
            // at 0, all give false.
            return hit == 1;
        }
    }
}
