/*
 * Maps each activity type to the exact string that WelfareInfo matches against its actType field.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

public enum ActType {

    LINK("link"),

    CDKEY("cdkey"),

    COUPON("coupon");

    private String actType;

    ActType(String actType) {
        this.actType = actType;
    }

    public String getActType() {
        return actType;
    }
}
