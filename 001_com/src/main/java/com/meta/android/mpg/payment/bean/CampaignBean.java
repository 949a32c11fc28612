/*
 * Server reply listing campaign items; each item's jumpType and jumpParam match what
 * JumpHandler.handleJump takes, which opens jumpParam as a link and only logs jumpType.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

public class CampaignBean extends BaseResponse {

  /**
   * The list stays null until a value is set, so check it for null before iterating.
   */
  private List<Item> data;

  public List<Item> getData() {
    return data;
  }

  /**
   * 活动：banner 图片、名称，以及点击后的跳转方式与参数。
   */
  public static class Item {

    private String activityImage;
    private String activityName;
    private int jumpType;
    private String jumpParam;

    public String getActivityImage() {
      return activityImage;
    }

    public String getActivityName() {
      return activityName;
    }

    public int getJumpType() {
      return jumpType;
    }

    public String getJumpParam() {
      return jumpParam;
    }
  }
}
