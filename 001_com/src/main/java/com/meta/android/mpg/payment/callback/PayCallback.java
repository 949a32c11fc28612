package com.meta.android.mpg.payment.callback;

/**
 * 支付流程内部回调：onPay 请求下单，下单结果通过 params 交回支付界面；payResult 为最终结果。
 */
public interface PayCallback {

    /**
     * @param payType 1 微信支付，2 支付宝
     */
    void onPay(String productName, String productCode, int productCount, int price, int payType,
               String voucherId, PayParams params);

    void payResult(int code, String msg);
}
