/*
 * Singleton that checks payment parameters, picks a payment strategy and wraps the game's
 * callback. The strategy calls back onPay, which sends a signing request to the server and passes
 * the signed values into PayParams, or a result code through payResult. handlePayBack forwards
 * payment returns to the same cached strategy.
 */
package com.meta.android.mpg.feature.impl.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.payment.bean.OrderSignBean;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.internal.pay.PayApi;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayManager {
    private volatile static PayManager instance;
    private PayStrategy strategy;

    private PayManager() {
    }

    /**
     * Creates the instance on first call and returns it from then on.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Every strategy is wrapped in PayGuard. The Meta-app strategy replaces the default one only
     * when the Meta app is installed at the time of the first pay.
     */
    private static PayStrategy createStrategy() {
        PayStrategy strategy = PayGuard.wrap(new DefaultPayStrategy());
        if (MetaAppManager.getInstance().isMetaAppInstalled()) {
            strategy = PayGuard.wrap(new PayInMetaAppStrategy());
        }
        return strategy;
    }

    /**
     * Returns the name of the first invalid field, checking productCode, cpOrderId, price and
     * productName in that order, or an empty string when all pass. For example, a price of 0
     * returns "price".
     */
    private String checkParams(PayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getProductCode())) {
            return "productCode";
        }
        if (TextUtils.isEmpty(payInfo.getCpOrderId())) {
            return "cpOrderId";
        }
        if (payInfo.getPrice() <= 0)
            return "price";
        if (TextUtils.isEmpty(payInfo.getProductName())) {
            return "productName";
        }
        return "";
    }

    public void pay(final Activity activity, final PayInfo payInfo, final PayResultCallback callback) {
        String check = checkParams(payInfo);
        if (!TextUtils.isEmpty(check)) {
            if (callback != null) {
                // With price 0 the game receives code 8 and the message "price is empty".
                callback.onPayResult(8, check + " is empty");
            }
            return;
        }
        // The strategy is created on the first pay and kept, so a later install or removal of the
        // Meta app is not picked up.
        if (strategy == null) {
            strategy = createStrategy();
        }
        strategy.pay(activity, payInfo, new PayCallback() {
            // 防止重复下单
            boolean paying;

            @Override
            public void onPay(final String productName, final String productCode, final int productCount,
                              final int price, final int discount,
                              final String voucherId, final PayParams params) {
                // The flag belongs to this one callback, so repeated onPay calls are dropped while
                // a signing request is still pending.
                if (paying) {
                    return;
                }
                paying = true;
                Map<String, String> args = new HashMap<String, String>();
                args.put("appKey", AppInfo.getInstance().getAppId());
                args.put("cpUid", UserInfoStore.getInstance().getUserInfo().uid);
                args.put("cpSid", UserInfoStore.getInstance().getUserInfo().sid);
                args.put("productName", productName);
                args.put("productCode", productCode);
                args.put("productCount", String.valueOf(productCount));
                args.put("payAmount", String.valueOf(price));
                // The discount argument is sent to the server under the key "payType".
                args.put("payType", String.valueOf(discount));
                args.put("cpOrderId", payInfo.getCpOrderId());
                args.put("voucherId", voucherId);
                args.put("cpExtra", payInfo.getCpExtra());

                PayApi.generateSign(args, new ResultCallback<OrderSignBean>() {
                    @Override
                    public void onSuccess(OrderSignBean result) {
                        if (result.isSuccess()) {
                            Map<String, String> values = result.getData();
                            // Copies the signed values into a new map. Null data gives an empty
                            // map that is still passed to fill.
                            int sizeValues = values == null ? 0 : values.size();
                            Map<String, String> map = new HashMap<String, String>(sizeValues);
                            if (values != null) {
                                map.putAll(values);
                            }
                            Logger.i(new Object[]{"fill-map", map});
                            params.fill(map);
                        } else {
                            // A response that is not a success goes through onFailure, so the game
                            // receives code 8 with the server's message.
                            onFailure(result.getMessage());
                        }
                        // Clearing the flag after either branch lets the strategy call onPay
                        // again.
                        paying = false;
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        payResult(8, errMsg);
                        paying = false;
                    }
                });
            }

            @Override
            public void payResult(int code, String errMsg) {
                if (callback != null) {
                    callback.onPayResult(code, errMsg);
                }
                paying = false;
            }
        });
    }


    public void handlePayBack(boolean success, boolean fromActivity, String orderId) {
        // Before the first pay call there is no strategy, so a payment return is ignored.
        if (strategy != null) {
            strategy.handlePayBack(success, fromActivity, orderId);
        }
    }
}
