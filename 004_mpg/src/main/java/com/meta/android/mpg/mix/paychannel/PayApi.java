package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.coupon.CouponList;
import com.meta.android.mpg.mix.net.HttpClient;
import com.meta.android.mpg.mix.net.ResponseCallback;
import com.meta.android.mpg.mix.prepay.PrepayResult;
import com.meta.android.mpg.mix.order.MemberConfig;
import com.meta.android.mpg.mix.order.OrderBean;
import com.meta.android.mpg.mix.order.OrderStatus;
import com.meta.android.mpg.mix.config.GameConfig;
import com.meta.android.mpg.mix.api.UrlBuilder;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request builders for the payment endpoints. Each call posts to a path built by UrlBuilder and
 * leaves parsing to the callback's response type.
 */
public class PayApi {
    public void fetchChannelList(ResponseCallback<ApiResponse<List<Integer>>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("scenceCode", "100");
        HttpClient.getInstance().post(UrlBuilder.build("payment/v1/channel/list"), req, callback);
    }

    public void fetchCoupons(ResponseCallback<ApiResponse<CouponList>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("gameCode", GameConfig.getInstance().getPayConfig().gameCode);
        // The coupon, order and prepay calls send JSON bodies through postJson, while the channel
        // list and status queries use post. Switching one to the other changes the request
        // encoding.
        HttpClient.getInstance().postJson(UrlBuilder.build("coupon/v1/my/coupon/by/gid/query"), req, callback);
    }

    public void createOrder(Map<String, Object> request, ResponseCallback<ApiResponse<OrderBean>> callback) {
        HttpClient.getInstance().postJson(UrlBuilder.build("order/v1/create"), request, callback);
    }

    public void createSelfOrder(Map<String, Object> request, ResponseCallback<ApiResponse<OrderBean>> callback) {
        HttpClient.getInstance().postJson(UrlBuilder.build("order/v1/self/create"), request, callback);
    }

    public void prepay(int chnnelId, OrderBean order, boolean isScansUrl, ResponseCallback<ApiResponse<PrepayResult>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", order.orderCode);
        req.put("payChannel", chnnelId);
        // The tunnel is derived from both the channel id and the scan flag, so one channel can use
        // different tunnels for QR and in-app payment.
        req.put("payTunnel", PayChannels.getTunnel(chnnelId, isScansUrl));
        HttpClient.getInstance().postJson(UrlBuilder.build("order/v1/pay/prepay"), req, callback);
    }

    public void queryOrderState(String orderCode, ResponseCallback<ApiResponse<OrderStatus>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", orderCode);
        HttpClient.getInstance().post(UrlBuilder.build("order/v1/query/state"), req, callback);
    }

    public void fetchMemberConfigs(ResponseCallback<ApiResponse<MemberConfig>> callback) {
        // Member configs are fetched with a GET request that has no parameters.
        HttpClient.getInstance().get(UrlBuilder.build("member/v1/configs"), null, callback);
    }

    public void queryPayStatus(String orderCode, ResponseCallback<ApiResponse<Boolean>> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", orderCode);
        HttpClient.getInstance().post(UrlBuilder.build("order/v1/pay/query"), req, callback);
    }
}
