/*
 * Thin wrappers that send each payment-related request through the shared HttpClient singleton,
 * with every path built by PrefixHelper.buildPath. Each method builds a small parameter map, or
 * passes on the caller's map or null, then picks post, postJson or get and hands the raw
 * ApiResponse to the callback without inspecting it. PaymentService owns an instance and wraps
 * these callbacks for its own callers. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.coupon.CouponList;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.order2.OrderIntervals;
import com.meta.android.mpg.mix.order2.OrderStatus;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {

    public void queryPayChannels(ApiCallback<ApiResponse<List<Integer>>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("scenceCode", "100");
        HttpClient.getInstance().post(PrefixHelper.buildPath("payment/v1/channel/list"), params, callback);
    }

    public void queryCoupons(ApiCallback<ApiResponse<CouponList>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The game code is read from SdkCore's init config on every call, not cached here.
        params.put("gameCode", SdkCore.getInstance().getInitConfig().gameId);
        HttpClient.getInstance().postJson(PrefixHelper.buildPath("coupon/v1/my/coupon/by/gid/query"), params, callback);
    }

    /**
     * The caller's map is sent unchanged; PaymentService.createOrder is what fills it.
     */
    public void createOrder(Map<String, Object> createParams, ApiCallback<ApiResponse<CreatedOrder>> callback) {
        HttpClient.getInstance().postJson(PrefixHelper.buildPath("order/v1/create"), createParams, callback);
    }

    public void createSelfOrder(Map<String, Object> createParams, ApiCallback<ApiResponse<CreatedOrder>> callback) {
        HttpClient.getInstance().postJson(PrefixHelper.buildPath("order/v1/self/create"), createParams, callback);
    }

    public void prepay(int orderType, CreatedOrder createdOrder, ApiCallback<ApiResponse<PayInfo>> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderCode", createdOrder.orderCode);
        params.put("payChannel", orderType);
        // payTunnel depends only on the channel: channel 2 sends tunnel 4 and any other channel
        // sends tunnel 1, so prepay(1, ...) posts payChannel 1 with payTunnel 1.
        params.put("payTunnel", orderType == 2 ? 4 : 1);
        HttpClient.getInstance().postJson(PrefixHelper.buildPath("order/v1/pay/prepay"), params, callback);
    }

    public void queryOrderState(String orderCode, ApiCallback<ApiResponse<OrderStatus>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        HttpClient.getInstance().post(PrefixHelper.buildPath("order/v1/query/state"), params, callback);
    }

    public void queryMemberConfigs(ApiCallback<ApiResponse<OrderIntervals>> callback) {
        // No request parameters are sent; null is passed as the parameter map.
        HttpClient.getInstance().get(PrefixHelper.buildPath("member/v1/configs"), null, callback);
    }

    /**
     * PaymentService.queryPayResult posts to this same endpoint but does not go through the
     * response dispatcher.
     */
    public void queryPayStatus(String orderCode, ApiCallback<ApiResponse<Boolean>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        HttpClient.getInstance().post(PrefixHelper.buildPath("order/v1/pay/query"), params, callback);
    }
}
