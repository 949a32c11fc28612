/*
 * Plain data for one voucher; id and obtainStatus are the only fields with setters, so they are
 * the only ones that can change after parsing.
 */
package com.meta.android.mpg.payment.bean;

/**
 * 优惠券。obtainStatus: 1 已领取，2 可领取，3 未解锁。value 为抵扣金额（为 0 时用 cut），total 为使用门槛，
 * price/priceType 为领取价格（priceType 0 为免费领取），金额单位均为分。
 */
public class VoucherBean {

  private String id;
  private String propId;
  private String name;
  private String validity;
  /**
   * Example: with value 0 and cut 500, the deduction is 500 fen, that is 5 yuan; a total of 3000
   * means the order must reach 30 yuan.
   */
  private int value;
  private int cut;
  private int total;
  private int price;
  private int priceType;
  private int obtainStatus;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPropId() {
    return propId;
  }

  public String getName() {
    return name;
  }

  public String getValidity() {
    return validity;
  }

  public int getValue() {
    return value;
  }

  public int getCut() {
    return cut;
  }

  public int getTotal() {
    return total;
  }

  public int getPrice() {
    return price;
  }

  public int getPriceType() {
    return priceType;
  }

  public int getObtainStatus() {
    return obtainStatus;
  }

  public void setObtainStatus(int obtainStatus) {
    this.obtainStatus = obtainStatus;
  }
}
