/*
 * Gson shape of a check reply, holding a list of results whose integer isHit flag is read as a
 * boolean.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HitCheckResponse {

    @SerializedName("results")
    private List<HitResult> results;

    public List<HitResult> getResults() {
        return results;
    }

    public static class HitResult {

        @SerializedName("isHit")
        public int isHit;

        /**
         * Only the value 1 counts as a hit; 0 or any other number gives false.
         */
        public boolean isHit() {
            return isHit == 1;
        }
    }

}
