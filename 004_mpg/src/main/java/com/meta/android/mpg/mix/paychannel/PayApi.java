/*
 * Sends payment-related requests to the server through the HttpClient singleton. Each method
 * builds a small request map or passes one through, prefixes the endpoint path with
 * PrefixHelper.addPrefix, and returns at once; the result arrives only in the supplied
 * ApiCallback. The class holds no state, so any instance behaves the same. Most calls use post or
 * postJson; fetchMemberConfigs uses get.
 */
package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.coupon.CouponList;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order2.OrderIntervals;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.order2.OrderStatus;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayApi {
    public void fetchChannelList(ApiCallback<ApiResponse<List<Integer>>> callback) {
        Map<String, Object> req = new HashMap<>();
        // The scene code is a fixed literal, so the channel list request carries nothing specific
        // to the caller or the game.
        req.put("scenceCode", "100");
        HttpClient.getInstance().post(PrefixHelper.addPrefix("payment/v1/channel/list"), req, callback);
    }

    public void fetchCoupons(ApiCallback<ApiResponse<CouponList>> callback) {
        Map<String, Object> req = new HashMap<>();
        // The game id is read from SdkCore's init config on every call rather than cached, so it
        // reflects whatever config is current.
        req.put("gameCode", SdkCore.getInstance().getInitConfig().gameId);
        HttpClient.getInstance().postJson(PrefixHelper.addPrefix("coupon/v1/my/coupon/by/gid/query"), req, callback);
    }

    /**
     * The caller builds the whole request body; it is sent as given.
     */
    public void createOrder(Map<String, Object> request, ApiCallback<ApiResponse<CreatedOrder>> callback) {
        HttpClient.getInstance().postJson(PrefixHelper.addPrefix("order/v1/create"), request, callback);
    }

    public void createSelfOrder(Map<String, Object> request, ApiCallback<ApiResponse<CreatedOrder>> callback) {
        HttpClient.getInstance().postJson(PrefixHelper.addPrefix("order/v1/self/create"), request, callback);
    }

    /**
     * The pay tunnel is derived from the channel id together with isScansUrl, so one channel can
     * map to different tunnels for scan and in-app payment. order must be non-null because its
     * orderCode is read here.
     */
    public void prepay(int chnnelId, CreatedOrder order, boolean isScansUrl, ApiCallback<ApiResponse<PayInfo>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", order.orderCode);
        req.put("payChannel", chnnelId);
        req.put("payTunnel", PayChannels.resolveChannelType(chnnelId, isScansUrl));
        HttpClient.getInstance().postJson(PrefixHelper.addPrefix("order/v1/pay/prepay"), req, callback);
    }

    /**
     * Sends the same single-field body as queryPayStatus but to a different endpoint, and the
     * result is parsed as an OrderStatus rather than a Boolean.
     */
    public void queryOrderState(String orderCode, ApiCallback<ApiResponse<OrderStatus>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", orderCode);
        HttpClient.getInstance().post(PrefixHelper.addPrefix("order/v1/query/state"), req, callback);
    }

    public void fetchMemberConfigs(ApiCallback<ApiResponse<OrderIntervals>> callback) {
        // No parameters are sent; null is passed as the query map.
        HttpClient.getInstance().get(PrefixHelper.addPrefix("member/v1/configs"), null, callback);
    }

    public void queryPayStatus(String orderCode, ApiCallback<ApiResponse<Boolean>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", orderCode);
        HttpClient.getInstance().post(PrefixHelper.addPrefix("order/v1/pay/query"), req, callback);
    }
}
