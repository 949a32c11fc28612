/*
 * WeChat Pay route of PayChannel: pay fills a PayReq from the order map and hands it to WeChat,
 * and a server query settles the paid state rather than WeChat's own reply. If sending fails,
 * false is reported at once. Otherwise a one-time lifecycle listener waits for the next resumed
 * activity, removes itself and queries the order. Every path ends in exactly one call to
 * PayViewManager.onPayFinished.
 */
package com.meta.android.mpg.payment.internal.pay.channel;

import android.app.Activity;

import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.mpg.lifecycle.LifecycleLogger;
import com.meta.android.mpg.payment.bean.QueryPayResultBean;
import com.meta.android.mpg.payment.internal.pay.PayApi;
import com.meta.android.mpg.payment.internal.pay.PayViewManager;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Sends the order's WeChat Pay request (appid, partnerid, prepayid, package, noncestr, timestamp,
 * sign) to WeChat. When the game comes back to the front, the order "orderId" is queried on the
 * server: only PAY_SUCCESS counts as paid.
 */
final class WxPayChannel implements PayChannel {

    private static class InstanceHolder {
        private static final WxPayChannel INSTANCE = new WxPayChannel();
    }

    static WxPayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static String get(Map<String, Object> data, String key) {
        Object value = data.get(key);
        // Keeps a missing key as null instead of the text "null" that String.valueOf gives for a
        // null object; non-string values such as a numeric timestamp become their text.
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public void pay(Activity activity, Map<String, Object> data) {
        final String orderId = get(data, "orderId");
        String appId = get(data, "appid");
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = get(data, "partnerid");
        req.prepayId = get(data, "prepayid");
        req.packageValue = get(data, "package");
        req.nonceStr = get(data, "noncestr");
        req.timeStamp = get(data, "timestamp");
        req.sign = get(data, "sign");
        // The same appid is used to create the API and to register it, so the request is sent
        // under the order's WeChat app.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        // When WeChat refuses the request, the failure is reported and the method returns before
        // adding the resume listener, so no later query fires for this order.
        if (!api.sendReq(req)) {
            Logger.log("WxPayChannel", "sendReq failed", orderId);
            PayViewManager.getInstance().onPayFinished(false);
            return;
        }
        ActivityLifecycleMonitor.getInstance().addListener(new LifecycleLogger() {
            @Override
            public void onActivityResumed(Activity resumed) {
                super.onActivityResumed(resumed);
                // The listener removes itself before querying, so only the first resume triggers a
                // query and later resumes of any activity do nothing.
                ActivityLifecycleMonitor.getInstance().removeListener(this);
                queryResult(orderId);
            }
        });
    }

    private void queryResult(String orderId) {
        PayApi.queryOrder(orderId, new ResultCallback<QueryPayResultBean>() {
            @Override
            public void onSuccess(QueryPayResultBean bean) {
                // Counts as paid only with a reply, returnCode 200 and data equal to PAY_SUCCESS;
                // any other order state reports false.
                PayViewManager.getInstance().onPayFinished(bean != null && bean.isSuccess()
                        && bean.getData() == QueryPayResultBean.PAY_SUCCESS);
            }

            @Override
            public void onFailure(String error) {
                PayViewManager.getInstance().onPayFinished(false);
            }
        });
    }
}
