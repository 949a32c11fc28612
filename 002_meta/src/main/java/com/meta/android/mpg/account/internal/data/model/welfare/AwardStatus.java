/*
 * Lists award states with integer codes; WelfareInfo relies on their order, treating codes below
 * USED as unused.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

public enum  AwardStatus {

    NOT_GET(0), ENABLE(1), USED(2), OVERDUE(3);

    private int status;

    private AwardStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
