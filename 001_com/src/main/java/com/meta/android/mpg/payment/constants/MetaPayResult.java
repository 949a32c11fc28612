package com.meta.android.mpg.payment.constants;

public class MetaPayResult {

  /**
   * Pay success code
   */
  public static final int CODE_PAY_SUCCESS = 0;
  /**
   * Pay success msg
   */
  public static final String MSG_PAY_SUCCESS = "success";

  /**
   * Pay fail code
   */
  public static final int CODE_PAY_FAIL = 8;
  /**
   * Pay fail msg
   */
  public static final String MSG_PAY_FAIL = "pay fail";

  /**
   * Pay timeout code
   */
  public static final int CODE_PAY_TIMEOUT = 9;
  /**
   * Pay timeout msg
   */
  public static final String MSG_PAY_TIMEOUT = "pay timeout";

  /**
   * Pay cancel code
   */
  public static final int CODE_PAY_CANCEL = 10;
  /**
   * Pay cancel msg
   */
  public static final String MSG_PAY_CANCEL = "pay cancel";
}
