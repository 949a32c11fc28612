/*
 * Static helpers that report payment analytics events through the EventFacade builder. Each event
 * carries the same four payment fields, and the failure event adds an error code and message.
 */
package com.meta.android.mpg.feature.impl.pay;

import com.meta.android.mpg.analytics.EventFacade;

/**
 * 支付事件上报
 */
public class PayEventReporter {

    /**
     * Reported when a payment starts.
     */
    public static void reportPay(String payType, String orderId, String price, String voucherId) {
        EventFacade.event("event_intermodal_sdk_pay")
                .put("pay_type", payType)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("pay_voucher_id", voucherId)
                .report();
    }

    /**
     * Uses the same four fields as reportPay under the success event name.
     */
    public static void reportPaySuccess(String payType, String orderId, String price, String voucherId) {
        EventFacade.event("event_intermodal_sdk_pay_success")
                .put("pay_type", payType)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("pay_voucher_id", voucherId)
                .report();
    }

    /**
     * errCode is boxed to an Integer, so it goes into the event as a number while the other values
     * are strings.
     */
    public static void reportPayFail(String payType, String orderId, String price, String voucherId, int errCode, String errMsg) {
        EventFacade.event("event_intermodal_sdk_pay_fail")
                .put("pay_type", payType)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("pay_voucher_id", voucherId)
                .put("err_code", Integer.valueOf(errCode))
                .put("err_msg", errMsg)
                .report();
    }

}
