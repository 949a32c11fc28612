package com.meta.android.mpg.payment.callback;

import java.util.Map;

/**
 * 下单结果：fill 交回订单参数（"o" 为订单号），timeout 表示下单超时。
 */
public interface PayParams {

    void fill(Map<String, String> params);

    void timeout();
}
