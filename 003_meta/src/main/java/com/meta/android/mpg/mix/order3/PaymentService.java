/*
 * Sits between SDK callers and OrderApi or HttpClient, turning ApiCallback results into
 * DataCallback results. Most methods delegate to OrderApi and send both outcomes to the inherited
 * handleResponse and handleFailure; queryPayResult, checkRealName, queryPayChannels and
 * queryCoupons unwrap the response themselves. createOrder or createSelfOrder builds the request
 * map, prepay then reads the returned CreatedOrder, and PayPoller follows the order afterwards
 * through queryOrderState. Pay channel lists are cached in the PayChannelConfig singleton and
 * reused across calls and instances.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.coupon.CouponList;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.order2.OrderIntervals;
import com.meta.android.mpg.mix.order2.OrderStatus;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentService extends ResponseDispatcher {

    /**
     * These paths are built once, when the class loads, and are then reused by every instance.
     */
    private static final String signPath = PrefixHelper.buildPath("order/v1/compat/generate/sign");
    private static final String payQueryPath = PrefixHelper.buildPath("order/v1/pay/query");
    private static final String realNameCheckPath;

    private OrderApi orderApi = new OrderApi();

    static {
        PrefixHelper.buildPath("combine/order/v1/compat/cancelorder");
        realNameCheckPath = PrefixHelper.buildPath("order/v1/realname/check");
    }

    /**
     * Sends the caller's params through HttpClient.postText along with a new, empty string map,
     * and hands the raw response to callback.
     */
    public void generateSign(final Map<String, Object> params, ApiCallback<ApiResponse<Map<String, String>>> callback) {
        Map<String, String> signInfo = new HashMap<>();
        HttpClient.getInstance().postText(signPath, signInfo, params, callback);
    }

    /**
     * Builds the order request from the product info. amount and productPrice carry the full
     * price, while payAmount is the price after PayChannelUtils.getReducedPrice applies the
     * coupon, which may be null.
     */
    public void createOrder(final InternalPayInfo payInfo, final Coupon coupon, final DataCallback<CreatedOrder> callback) {
        Map<String, Object> createParams = new HashMap<>();
        createParams.put("amount", payInfo.getPrice());
        createParams.put("productCode", payInfo.getProductCode());
        createParams.put("productName", payInfo.getProductName());
        createParams.put("count", payInfo.getProductCount());
        createParams.put("cpOrderId", payInfo.getCpOrderId());
        createParams.put("payAmount", PayChannelUtils.getReducedPrice(payInfo.getPrice(), coupon));
        createParams.put("nonce", System.currentTimeMillis());
        createParams.put("appKey", SdkCore.getInstance().getAppKey());
        createParams.put("cpExtra", payInfo.getCpExtra());
        // couponCode is sent only when a coupon is given; without one, the key is absent from the
        // map.
        if (coupon != null) {
            createParams.put("couponCode", coupon.couponId);
        }
        createParams.put("productPrice", payInfo.getPrice());
        createParams.put("sdkVersion", VersionInfo.getSdkVersion());
        // Fixed at "100", the same value OrderApi.queryPayChannels sends with the channel query.
        createParams.put("sceneCode", "100");

        // Both outcomes go to the inherited dispatcher, so how callback sees success and failure
        // is decided in ResponseDispatcher.
        orderApi.createOrder(createParams, new ApiCallback<ApiResponse<CreatedOrder>>() {
            @Override
            public void onSuccess(ApiResponse<CreatedOrder> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * payChannel reaches OrderApi.prepay as its orderType, which also derives payTunnel from it;
     * createdOrder must not be null because its orderCode is read.
     */
    public void prepay(int payChannel, CreatedOrder createdOrder, final DataCallback<PayInfo> callback) {
        orderApi.prepay(payChannel, createdOrder, new ApiCallback<ApiResponse<PayInfo>>() {
            @Override
            public void onSuccess(ApiResponse<PayInfo> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * Posts to the same endpoint as queryPayStatus but passes response.data straight to callback
     * without handleResponse, so a null data value arrives as null.
     */
    public void queryPayResult(String orderCode, final DataCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderCode", orderCode);
        HttpClient.getInstance().post(payQueryPath, params, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                if (callback != null) {
                    callback.onSuccess(response.data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void checkRealName(String name, String idNumber, final DataCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("realName", name);
        params.put("cardNo", idNumber);
        HttpClient.getInstance().post(realNameCheckPath, params, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                // Only an explicit TRUE counts as passed. false, null data or a null callback all
                // go to onFailure with the response's code and message, and onFailure reports to
                // callback only when callback is set.
                if (callback != null && Boolean.TRUE.equals(response.data)) {
                    callback.onSuccess(true);
                } else {
                    onFailure(response.code, response.message);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void queryPayChannels(final DataCallback<List<Integer>> callback) {
        // The cached channels are returned when PayChannelConfig already holds some; the server is
        // asked only while that list is empty.
        if (!PayChannelConfig.getInstance().channelTypes.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(PayChannelConfig.getInstance().channelTypes);
            }
            return;
        }
        orderApi.queryPayChannels(new ApiCallback<ApiResponse<List<Integer>>>() {

            @Override
            public void onSuccess(ApiResponse<List<Integer>> response) {
                // A missing or empty server list fails with 1001 and leaves the cache untouched.
                if (response == null || response.data == null || response.data.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(1001, "not support pay way");
                    }
                    return;
                }
                // The cache is cleared before the filtered list is added. If
                // PayChannelUtils.filterChannelTypes drops every channel, the cache stays empty
                // and the next call asks the server again.
                PayChannelConfig.getInstance().channelTypes.clear();
                PayChannelConfig.getInstance().channelTypes.addAll(PayChannelUtils.filterChannelTypes(response.data));
                if (!PayChannelConfig.getInstance().channelTypes.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(PayChannelConfig.getInstance().channelTypes);
                    }
                    return;
                }
                if (callback == null) {
                    return;
                }
                // A list that was filtered down to nothing reports the same 1001 failure as an
                // empty server list.
                callback.onFailure(1001, "not support pay way");
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void queryCoupons(final DataCallback<List<Coupon>> callback) {
        orderApi.queryCoupons(new ApiCallback<ApiResponse<CouponList>>() {

            @Override
            public void onSuccess(ApiResponse<CouponList> response) {
                // A missing response or body is reported as an empty coupon list, not as a
                // failure; only ApiCallback.onFailure reaches handleFailure.
                if (response == null || response.data == null) {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList<Coupon>());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(response.data.coupons);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * Builds a self order from MemberParam with no coupon. amount, payAmount and productPrice all
     * carry notifyParams.price, cpExtra is sent as attachJson, and sceneCode comes from the caller
     * instead of the fixed "100" that createOrder uses.
     */
    public void createSelfOrder(MemberParam notifyParams, final DataCallback<CreatedOrder> callback) {
        Map<String, Object> createParams = new HashMap<>();
        createParams.put("amount", notifyParams.price);
        createParams.put("productCode", notifyParams.productCode);
        createParams.put("productName", notifyParams.productName);
        createParams.put("count", notifyParams.productCount);
        createParams.put("payAmount", notifyParams.price);
        createParams.put("nonce", notifyParams.productCode + System.currentTimeMillis());
        createParams.put("appKey", SdkCore.getInstance().getAppKey());
        createParams.put("attachJson", notifyParams.cpExtra);
        createParams.put("productPrice", notifyParams.price);
        createParams.put("sdkVersion", VersionInfo.getSdkVersion());
        createParams.put("sceneCode", notifyParams.sceneCode);
        orderApi.createSelfOrder(createParams, new ApiCallback<ApiResponse<CreatedOrder>>() {
            @Override
            public void onSuccess(ApiResponse<CreatedOrder> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);

            }
        });
    }

    /**
     * The parameter named state is sent as the orderCode; PayPoller passes its order code here.
     */
    public void queryOrderState(String state, final DataCallback<OrderStatus> callback) {
        orderApi.queryOrderState(state, new ApiCallback<ApiResponse<OrderStatus>>() {
            @Override
            public void onSuccess(ApiResponse<OrderStatus> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * Requests member configs with no parameters and dispatches the result like the other
     * delegating methods.
     */
    public void queryMemberConfigs(final DataCallback<OrderIntervals> callback) {
        orderApi.queryMemberConfigs(new ApiCallback<ApiResponse<OrderIntervals>>() {
            @Override
            public void onSuccess(ApiResponse<OrderIntervals> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * Unlike queryPayResult on the same endpoint, this sends the result through handleResponse and
     * handleFailure.
     */
    public void queryPayStatus(String orderCode, final DataCallback<Boolean> callback) {
        orderApi.queryPayStatus(orderCode, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }
}
