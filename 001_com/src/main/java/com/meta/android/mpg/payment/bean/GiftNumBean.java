/*
 * Server reply whose nested Item holds three counts for the game: gifts, vouchers and activities;
 * each count is zero when unset because the fields are plain ints.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

public class GiftNumBean extends BaseResponse {

  private Item data;

  public Item getData() {
    return data;
  }

  /**
   * 游戏的礼包、优惠券、活动数量
   */
  public static class Item {

    private int giftNum;
    private int voucherNum;
    private int activityNum;

    public int getGiftNum() {
      return giftNum;
    }

    public int getVoucherNum() {
      return voucherNum;
    }

    public int getActivityNum() {
      return activityNum;
    }
  }
}
