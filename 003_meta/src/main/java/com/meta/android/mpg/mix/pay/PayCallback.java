package com.meta.android.mpg.mix.pay;

public interface PayCallback {
    /**
     * 支付结果反馈
     *
     * @param result  是否支付成功
     * @param resultStatus  状态码
     * @param msg  调试信息
     *
     */
    void onResult(boolean result, int resultStatus, String msg);
}
