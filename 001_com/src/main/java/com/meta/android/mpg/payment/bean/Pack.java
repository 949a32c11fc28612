/*
 * Plain data for one gift pack as the server sends it; code and obtainStatus are the only fields
 * with setters, so they are the only ones that can change after parsing.
 */
package com.meta.android.mpg.payment.bean;

/**
 * 礼包。obtainStatus: 1 已领取，2 可领取。priceType 0 为免费领取，price 单位为分。
 */
public class Pack {

  private String propId;
  private String name;
  private String validity;
  private String propDesc;
  /**
   * For example, a price of 100 is one yuan; it counts only when priceType is not 0.
   */
  private int price;
  private int priceType;
  private String code;
  private int obtainStatus;

  public String getPropId() {
    return propId;
  }

  public String getName() {
    return name;
  }

  public String getValidity() {
    return validity;
  }

  public String getPropDesc() {
    return propDesc;
  }

  public int getPrice() {
    return price;
  }

  public int getPriceType() {
    return priceType;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public int getObtainStatus() {
    return obtainStatus;
  }

  public void setObtainStatus(int obtainStatus) {
    this.obtainStatus = obtainStatus;
  }
}
