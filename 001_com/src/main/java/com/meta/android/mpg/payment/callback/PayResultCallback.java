package com.meta.android.mpg.payment.callback;

public interface PayResultCallback {

  /**
   * Pay result.
   *
   * @param code {@link MetaPayResult#CODE_PAY_CANCEL}<br> {@link MetaPayResult#CODE_PAY_FAIL}<br>
   * {@link MetaPayResult#CODE_PAY_SUCCESS}<br> {@link MetaPayResult#CODE_PAY_TIMEOUT}
   * @param message {@link MetaPayResult#MSG_PAY_CANCEL}<br> {@link MetaPayResult#MSG_PAY_FAIL}<br>
   * {@link MetaPayResult#MSG_PAY_SUCCESS}<br> {@link MetaPayResult#MSG_PAY_TIMEOUT}
   */
  void onPayResult(int code, String message);
}
