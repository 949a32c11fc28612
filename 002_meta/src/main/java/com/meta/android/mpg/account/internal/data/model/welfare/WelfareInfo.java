/*
 * Models one welfare activity with its award list and derives its display state. The checks
 * compare activityStatus with ActStatus codes and, for cdkey and coupon types, also read the first
 * AwardInfo, treating a null or empty list as zero. updateJoinData applies a successful claim
 * locally, so the checks give the claimed state without reloading.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WelfareInfo implements Serializable {

    @SerializedName("activityId")
    public String activityId;
    @SerializedName("gameId")
    public long gameId;
    @SerializedName("icon")
    public String icon;
    @SerializedName("name")
    public String name;
    @SerializedName("jumpUrl")
    public String jumpUrl;
    @SerializedName("actType")
    public String actType;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("userAttend")
    public boolean userAttend;
    @SerializedName("activityStatus")
    public int activityStatus;
    @SerializedName("goodsValue")
    public String goodsValue;
    @SerializedName("awardList")
    public List<AwardInfo> awardList;

    @SerializedName("showStartTime")
    public long showStartTime;
    @SerializedName("showEndTime")
    public long showEndTime;

    @SerializedName("actDesc")
    public String actDesc;

    public String groupText;
    public int totalCountGroup;
    public boolean showTitle;

    public boolean isLinkType() {
        return ActType.LINK.getActType().equals(actType);
    }

    public boolean isCdKeyType() {
        return ActType.CDKEY.getActType().equals(actType);
    }

    public boolean isCouponType() {
        return ActType.COUPON.getActType().equals(actType);
    }

    /**
     * True only while activityStatus is NOT_GET (3); a cdkey also needs leftLimit above zero on
     * the first award, so status 3 with leftLimit 0, or an empty list, gives false.
     */
    public boolean canGetWelfare() {
        boolean canGetAward = activityStatus == ActStatus.NOT_GET.getStatus();
        if (ActType.CDKEY.getActType().equals(actType)) {
            int leftLimit = (awardList == null || awardList.isEmpty()) ? 0 : awardList.get(0).leftLimit;
            canGetAward = canGetAward && leftLimit > 0;
        }
        return canGetAward;
    }

    /**
     * Requires HAS_GET (2); a coupon also needs its first award status below USED (2), so NOT_GET
     * or ENABLE count as held while USED or OVERDUE do not.
     */
    public boolean hasGotWelfare() {
        boolean hasGotWelfare = ActStatus.HAS_GET.getStatus() == activityStatus;
        if (isCouponType()) {
            int awardStatus = (awardList == null || awardList.isEmpty()) ? 0 : awardList.get(0).awardStatus;
            hasGotWelfare = hasGotWelfare && awardStatus < AwardStatus.USED.getStatus();
        }
        return hasGotWelfare;
    }

    /**
     * With an empty list the status reads as 0, so the result is false.
     */
    public boolean hasUsed() {
        int awardStatus = (awardList == null || awardList.isEmpty()) ? 0 : awardList.get(0).awardStatus;
        return ActStatus.HAS_GET.getStatus() == activityStatus
                && ActType.COUPON.getActType().equals(actType) && awardStatus == AwardStatus.USED.getStatus();
    }

    /**
     * Ended activities count as expired; a claimed coupon whose first award is OVERDUE (3) counts
     * too, even while the activity still runs.
     */
    public boolean hasExpired() {
        boolean hasExpired = activityStatus == ActStatus.END_GET.getStatus()
                || activityStatus == ActStatus.END_NOT_GET.getStatus();

        if (isCouponType()) {
            int awardStatus = (awardList == null || awardList.isEmpty()) ? 0 : awardList.get(0).awardStatus;
            hasExpired = hasExpired || (activityStatus == ActStatus.HAS_GET.getStatus() && awardStatus == AwardStatus.OVERDUE.getStatus());
        }
        return hasExpired;
    }

    /**
     * Does nothing for null input; otherwise marks the activity attended and HAS_GET before the
     * type-specific updates.
     */
    public void updateJoinData(WelfareJoinInfo joinInfo) {
        if (joinInfo == null) {
            return;
        }

        userAttend = true;
        activityStatus = ActStatus.HAS_GET.getStatus();

        if (isCdKeyType()) {
            goodsValue = joinInfo.goodsValue;
            if (awardList != null && !awardList.isEmpty()) {
                AwardInfo item = awardList.get(0);
                // Example: leftLimit 1 becomes 0, and 0 stays 0.
                awardList.get(0).leftLimit = Math.max(item.leftLimit - 1, 0);
            }
        } else if (isCouponType()) {
            if (awardList != null && !awardList.isEmpty()) {
                // Only the expiry changes; the coupon's awardStatus is left as it was.
                awardList.get(0).effEndTime = joinInfo.effEndTime;
            }
        }
    }
}
