/*
 * Enumerates activity states, each paired with the integer code that WelfareInfo compares against
 * its activityStatus field.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

public enum ActStatus {
    /**
     * 活动未开始
     */
    NOT_START(1),
    /**
     * 活动已领取
     */
    HAS_GET(2),
    /**
     * 活动未领取
     */
    NOT_GET(3),
    /**
     * 活动结束领取
     */
    END_GET(4),
    /**
     * 活动结束未领取
     */
    END_NOT_GET(5);

    private int status;

    private ActStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the code, from 1 to 5, used in those comparisons.
     */
    public int getStatus() {
        return status;
    }
}
