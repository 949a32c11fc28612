/*
 * Builds analytics events for the payment flow: checkout invoke, per-channel pay attempts with
 * their success or failure, pay panel and coupon page taps, le coin payments and recharges, and
 * ad-free privilege orders. Each report method starts a builder with Events.event and a fixed
 * event name, puts its fields and ends with one report() call. The class keeps no state, so calls
 * may come in any order. Optional objects (PayOrder, LeCoinPrice, Coupon, VipOrderInfo) add fields
 * only when non-null, and some optional strings only when non-empty. The track methods at the end
 * forward their arguments unchanged to the report methods.
 */
package com.meta.android.mpg.mix.payment;

import android.text.TextUtils;

import com.meta.android.mpg.mix.tracking.EventBuilder;
import com.meta.android.mpg.mix.tracking.Events;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.order3.PayChannelUtils;
import com.meta.android.mpg.shared.data.model.VipOrderInfo;

/**
 * Has no fields and only static methods, so it needs no instance and is never set up before use.
 */
public class EventTracker {

    /**
     * Here pay_price is sent as an int, while the channel pay events below send it as the caller's
     * String.
     */
    public static void reportPayInvoke(String orderId, int price) {
        Events.event("event_intermodal_sdk_pay_invoke")
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .report();
    }

    /**
     * Every argument is put as given, null included; there is no empty-string filtering here,
     * unlike the recharge result event.
     */
    public static void reportPay(String channel, String orderId, String price, String couponInstanId) {
        Events.event("event_intermodal_sdk_pay")
                .put("pay_type", channel)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("instantiation_id", couponInstanId)
                .report();
    }

    /**
     * The coupon amount goes under the key voucherQuota, spelled differently from the voucherquota
     * key that the le coin events use.
     */
    public static void reportPaySuccess(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int payFrom) {
        Events.event("event_intermodal_sdk_pay_success")
                .put("pay_type", channel)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("instantiation_id", couponInstanId)
                .put("voucherQuota", voucherQuoto)
                .put("pay_from", payFrom)
                .report();
    }

    /**
     * The error code and message arrive as separate arguments and are stored under err_code and
     * err_msg beside the same fields as the success event.
     */
    public static void reportPayFail(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int errorCode, String mag, int payFrom) {
        Events.event("event_intermodal_sdk_pay_fail")
                .put("pay_type", channel)
                .put("pay_order_id", orderId)
                .put("pay_price", price)
                .put("instantiation_id", couponInstanId)
                .put("pay_from", payFrom)
                .put("voucherQuota", voucherQuoto)
                .put("err_code", errorCode)
                .put("err_msg", mag)
                .report();
    }

    public static void reportPayPanelShow() {
        Events.event("event_intermodal_sdk_pay_panel_show").report();
    }

    /**
     * The area string is passed through as is, so its values are set by the callers.
     */
    public static void reportPayPanelClick(String area) {
        Events.event("event_intermodal_sdk_pay_panel_click")
                .put("area", area)
                .report();
    }

    public static void reportChooseCouponPageShow() {
        Events.event("event_intermodal_sdk_choose_coupon_page_show")
                .report();
    }

    public static void reportDontUseCouponClick() {
        Events.event("event_intermodal_sdk_dont_use_coupon_button_click")
                .report();
    }

    /**
     * The channel is an int here, while the pay events take it as a String under the same pay_type
     * key.
     */
    public static void reportPayChannelClick(int channel) {
        Events.event("event_intermodal_sdk_pay_channel_click")
                .put("pay_type", channel)
                .report();
    }

    /**
     * Reports the checkout press, with balances, rate and coupon fields added only for the objects
     * that are non-null.
     */
    public static void reportPayOut(int payType, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice lecoinRate, Coupon coupon) {
        EventBuilder eb = Events.event("event_intermodal_sdk_pay_out");
        eb.put("pay_type", payType);
        eb.put("pay_price", checkoutPayMoney);

        // Without a PayOrder the three remaining_* balance fields are left out instead of being
        // sent as zero.
        if (payOrder != null) {
            eb.put("remaining_le_coins_new", payOrder.leCoins);
            eb.put("remaining_le_coin_account_new", payOrder.leCoinAccount);
            eb.put("remaining_gift_account_new", payOrder.giftAccount);
        }

        if (lecoinRate != null) {
            eb.put("leprice", lecoinRate.price);
        }

        // The balance check needs both objects, because the deduction is worked out from the rate
        // and the leCoins count from the order.
        if (payOrder != null && lecoinRate != null) {
            // Example: a deduction of 500 with 800 le coins gives 1. A deduction of 0 with 0 le
            // coins gives 2, because leCoins > 0 fails even though 0 <= 0.
            int leCoinNeedPay = PayChannelUtils.getLeCoinDeductAmount(checkoutPayMoney, lecoinRate, coupon);
            long leCoins = payOrder == null ? 0 : payOrder.leCoins;
            // 1: the le coin balance covers the payment, 2: it does not
            eb.put("determination_of_le_coin", (leCoinNeedPay <= leCoins && leCoins > 0) ? 1 : 2);
        }
        // voucherquota is whatever PayChannelUtils.getReduceAmount returns for the checkout amount
        // and coupon, next to the coupon instance id.
        if (coupon != null) {
            eb.put("voucherquota", PayChannelUtils.getReduceAmount(checkoutPayMoney, coupon));
            eb.put("instantiation_id", coupon.couponId);
        }
        eb.report();
    }

    /**
     * Uses the same balance and rate fields as the pay-out event, but without the coverage flag.
     */
    public static void reportLeCoinPaymentSuccess(String orderId, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice leCoinRate, Coupon coupon) {
        EventBuilder eb = Events.event("event_intermodal_sdk_le_coin_payment_success");
        eb.put("pay_order_id", orderId);
        eb.put("pay_price", checkoutPayMoney);

        if (payOrder != null) {
            eb.put("remaining_le_coins_new", payOrder.leCoins);
            eb.put("remaining_le_coin_account_new", payOrder.leCoinAccount);
            eb.put("remaining_gift_account_new", payOrder.giftAccount);
        }

        if (leCoinRate != null) {
            eb.put("leprice", leCoinRate.price);
        }

        // Unlike the pay-out event, this one also sends the coupon's baseCouponId as coupon_id.
        if (coupon != null) {
            eb.put("voucherquota", PayChannelUtils.getReduceAmount(checkoutPayMoney, coupon));
            eb.put("instantiation_id", coupon.couponId);
            eb.put("coupon_id", coupon.baseCouponId);
        }
        eb.report();
    }

    /**
     * Mirrors the success event and adds the caller's errorMessage under reason.
     */
    public static void reportLeCoinPaymentFailed(String orderId, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice leCoinRate, Coupon coupon, String errorMessage) {
        EventBuilder eb = Events.event("event_intermodal_sdk_le_coin_payment_failed");
        eb.put("pay_order_id", orderId);
        eb.put("pay_price", checkoutPayMoney);
        // reason is always put, even when errorMessage is null, unlike the recharge result event,
        // which drops an empty reason.
        eb.put("reason", errorMessage);
        if (payOrder != null) {
            eb.put("remaining_le_coins_new", payOrder.leCoins);
            eb.put("remaining_le_coin_account_new", payOrder.leCoinAccount);
            eb.put("remaining_gift_account_new", payOrder.giftAccount);
        }

        if (leCoinRate != null) {
            eb.put("leprice", leCoinRate.price);
        }

        if (coupon != null) {
            eb.put("voucherquota", PayChannelUtils.getReduceAmount(checkoutPayMoney, coupon));
            eb.put("instantiation_id", coupon.couponId);
            eb.put("coupon_id", coupon.baseCouponId);
        }
        eb.report();
    }

    /**
     * Records handing a le coin recharge to a third-party channel, keyed by the payment number
     * under orderid.
     */
    public static void reportLeCoinRechargeThird(String payChannel, String payNo) {
        Events.event("event_intermodal_sdk_le_coin_recharge_third")
                .put("pay_channel", payChannel)
                .put("orderid", payNo)
                .report();
    }

    /**
     * result is always sent as "success" or "fail". reason, pay_channel and orderid are sent only
     * when TextUtils.isEmpty is false, so null and "" both leave them out.
     */
    public static void reportLeCoinRechargeResult(boolean isSuccess, String payChannel, int price, String orderId, String failReason) {
        EventBuilder builder = Events.event("event_intermodal_sdk_le_coin_recharge_result");
        builder.put("result", isSuccess ? "success" : "fail");
        if (!TextUtils.isEmpty(failReason)) {
            builder.put("reason", failReason);
        }
        if (!TextUtils.isEmpty(payChannel)) {
            builder.put("pay_channel", payChannel);
        }
        // price is a primitive and is always sent; a zero price still appears as 0.
        builder.put("price", price);
        if (!TextUtils.isEmpty(orderId)) {
            builder.put("orderid", orderId);
        }
        builder.report();
    }

    /**
     * orderid is put before the null check, so it is sent even when vipOrderInfo is null.
     */
    public static void reportAdFreePrivilegePaySuccess(String orderId, VipOrderInfo vipOrderInfo) {
        EventBuilder eb = Events.event("event_ad_free_privilege_pay_success").put("orderid", orderId);
        // When vipOrderInfo is null only the order id is sent, with no price, pay type or source.
        if (vipOrderInfo != null) {
            eb.put("price", vipOrderInfo.price);
            if (!TextUtils.isEmpty(vipOrderInfo.grade)) {
                eb.put("grade", vipOrderInfo.grade);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.membercenterType)) {
                eb.put("membercenter_type", vipOrderInfo.membercenterType);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.happyCoin)) {
                eb.put("happy_coin", vipOrderInfo.happyCoin);
            }
            // members_pay_type is put without an emptiness check, unlike grade, membercenter_type
            // and happy_coin just above.
            eb.put("members_pay_type", vipOrderInfo.membersPayType);
            // source is a fixed label that is sent only with a non-null vipOrderInfo.
            eb.put("source", "外部安装sdk支付");
        }
        eb.report();
    }

    /**
     * The order id goes under orderId, while the success event uses the key orderid.
     */
    public static void reportAdFreePrivilegePayFailed(String orderId, VipOrderInfo vipOrderInfo, String reason) {
        EventBuilder eb = Events.event("event_ad_free_privilege_pay_failed").put("orderId", orderId);
        if (vipOrderInfo != null) {
            eb.put("price", vipOrderInfo.price);
            if (!TextUtils.isEmpty(vipOrderInfo.grade)) {
                eb.put("grade", vipOrderInfo.grade);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.membercenterType)) {
                eb.put("membercenter_type", vipOrderInfo.membercenterType);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.happyCoin)) {
                eb.put("happy_coin", vipOrderInfo.happyCoin);
            }
            eb.put("members_pay_type", vipOrderInfo.membersPayType);
            eb.put("source", "外部安装sdk支付");
            // reason sits inside the null check, so a failure without vipOrderInfo is reported
            // without its reason.
            eb.put("reason", reason);
        }
        eb.report();
    }

    /**
     * Sends the same order fields as the success event, under the shown-view event name and the
     * orderId key.
     */
    public static void reportAdFreePrivilegePayView(String orderId, VipOrderInfo vipOrderInfo) {
        EventBuilder eb = Events.event("event_show_ad_free_privilege_pay_view").put("orderId", orderId);
        if (vipOrderInfo != null) {
            eb.put("price", vipOrderInfo.price);
            if (!TextUtils.isEmpty(vipOrderInfo.grade)) {
                eb.put("grade", vipOrderInfo.grade);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.membercenterType)) {
                eb.put("membercenter_type", vipOrderInfo.membercenterType);
            }
            if (!TextUtils.isEmpty(vipOrderInfo.happyCoin)) {
                eb.put("happy_coin", vipOrderInfo.happyCoin);
            }
            eb.put("members_pay_type", vipOrderInfo.membersPayType);
            eb.put("source", "外部安装sdk支付");
        }
        eb.report();
    }

    // 调用方使用的其他名称

    public static void track(String channel, String orderId, String price, String couponInstanId) {
        // The track overloads are told apart by argument count: four strings give the pay event,
        // six arguments the success event, eight the fail event.
        reportPay(channel, orderId, price, couponInstanId);
    }

    public static void track(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int payFrom) {
        reportPaySuccess(channel, orderId, price, couponInstanId, voucherQuoto, payFrom);
    }

    public static void track(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int errorCode, String mag, int payFrom) {
        reportPayFail(channel, orderId, price, couponInstanId, voucherQuoto, errorCode, mag, payFrom);
    }

    /**
     * trackPay repeats the track mapping, so both names send the same three events.
     */
    public static void trackPay(String channel, String orderId, String price, String couponInstanId) {
        reportPay(channel, orderId, price, couponInstanId);
    }

    public static void trackPay(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int payFrom) {
        reportPaySuccess(channel, orderId, price, couponInstanId, voucherQuoto, payFrom);
    }

    public static void trackPay(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int errorCode, String mag, int payFrom) {
        reportPayFail(channel, orderId, price, couponInstanId, voucherQuoto, errorCode, mag, payFrom);
    }

    /**
     * The three pay events as the 004 pay panel sends them, with its scan flag last (1 when the
     * payment goes by QR code); the events carry no field for it.
     */
    public static void trackPay(String channel, String orderId, String price, String couponInstanId, int scanPay) {
        // scanPay is accepted and dropped; for example, trackPay(c, o, p, id, 1) sends exactly
        // what trackPay(c, o, p, id) sends.
        reportPay(channel, orderId, price, couponInstanId);
    }

    public static void trackPay(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int payFrom, int scanPay) {
        reportPaySuccess(channel, orderId, price, couponInstanId, voucherQuoto, payFrom);
    }

    public static void trackPay(String channel, String orderId, String price, String couponInstanId, int voucherQuoto, int errorCode, String mag, int payFrom, int scanPay) {
        reportPayFail(channel, orderId, price, couponInstanId, voucherQuoto, errorCode, mag, payFrom);
    }

    /**
     * This overload also has five arguments but starts with String, int, PayOrder, so it resolves
     * to the le coin success event, not the scan variant of the pay event.
     */
    public static void trackPay(String orderId, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice leCoinRate, Coupon coupon) {
        reportLeCoinPaymentSuccess(orderId, checkoutPayMoney, payOrder, leCoinRate, coupon);
    }

    /**
     * Adding errorMessage as a sixth argument turns the le coin success event into the failure
     * event.
     */
    public static void trackPay(String orderId, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice leCoinRate, Coupon coupon, String errorMessage) {
        reportLeCoinPaymentFailed(orderId, checkoutPayMoney, payOrder, leCoinRate, coupon, errorMessage);
    }

    /**
     * A pay-type int followed by the amount selects the pay-out event, including its le coin
     * coverage flag.
     */
    public static void trackPayClick(int payType, int checkoutPayMoney, PayOrder payOrder, LeCoinPrice lecoinRate, Coupon coupon) {
        reportPayOut(payType, checkoutPayMoney, payOrder, lecoinRate, coupon);
    }

    /**
     * The (String, int) form sends the checkout invoke event, while the (String, String) form
     * below sends the third-party recharge event.
     */
    public static void trackPayStart(String orderId, int price) {
        reportPayInvoke(orderId, price);
    }

    public static void trackPayStart(String payChannel, String payNo) {
        reportLeCoinRechargeThird(payChannel, payNo);
    }

    /**
     * Forwards to the recharge result event, which keeps its empty-string filtering.
     */
    public static void trackPayResult(boolean isSuccess, String payChannel, int price, String orderId, String failReason) {
        reportLeCoinRechargeResult(isSuccess, payChannel, price, orderId, failReason);
    }

    /**
     * These no-argument and single-argument aliases map one to one onto the panel, coupon page and
     * channel events.
     */
    public static void trackPanelShow() {
        reportPayPanelShow();
    }

    public static void trackClick(String area) {
        reportPayPanelClick(area);
    }

    public static void trackPageView() {
        reportChooseCouponPageShow();
    }

    public static void trackNoCouponClick() {
        reportDontUseCouponClick();
    }

    public static void trackChannelClick(int channel) {
        reportPayChannelClick(channel);
    }

    /**
     * trackOrder sends the ad-free success event.
     */
    public static void trackOrder(String orderId, VipOrderInfo vipOrderInfo) {
        reportAdFreePrivilegePaySuccess(orderId, vipOrderInfo);
    }

    /**
     * trackOrderStart sends the pay-view event, not a start-of-payment event.
     */
    public static void trackOrderStart(String orderId, VipOrderInfo vipOrderInfo) {
        reportAdFreePrivilegePayView(orderId, vipOrderInfo);
    }

    /**
     * trackOrderResult always sends the failed event, so it is used for failures only; successes
     * go through trackOrder.
     */
    public static void trackOrderResult(String orderId, VipOrderInfo vipOrderInfo, String reason) {
        reportAdFreePrivilegePayFailed(orderId, vipOrderInfo, reason);
    }
}
