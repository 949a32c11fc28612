/*
 * Holds a payment-status response from PayApi.queryOrder. Its int data carries a status code, and
 * the constants name seven codes from PAYING (0) to PAY_ERROR (6), with PAY_SUCCESS at 1.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

public class QueryPayResultBean extends BaseResponse {

  public static final int PAYING = 0;
  public static final int PAY_SUCCESS = 1;
  public static final int NOT_PAY = 2;
  public static final int PAY_CLOSE = 3;
  public static final int PAY_REFUND = 4;
  public static final int PAY_REVOKE = 5;
  public static final int PAY_ERROR = 6;

  private int data;

  public int getData() {
    return data;
  }

  public void setData(int data) {
    this.data = data;
  }
}
