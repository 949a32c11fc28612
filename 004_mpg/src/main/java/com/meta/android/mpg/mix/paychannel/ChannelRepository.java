/*
 * Requests for the pay chain built on PaymentService. prepay goes through a PayApi, while the pay
 * query and the order cancel each post a small map through the shared post helper. Every answer,
 * success or failure, is handed to the inherited handleResponse or handleFailure, so a caller gets
 * a single DataCallback whichever request ran.
 */
package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.order3.PaymentService;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * PaymentService of the pay chain, plus the calls it lacks: the prepay that asks for a QR code
 * when isScan, the pay query by the game's order id and product, and the order cancel.
 */
public class ChannelRepository extends PaymentService {
    /**
     * Each repository creates its own PayApi; prepay is the only method that uses it.
     */
    private final PayApi payApi = new PayApi();

    public void prepay(int channel, CreatedOrder order, boolean isScan, final DataCallback<PayInfo> callback) {
        payApi.prepay(channel, order, isScan, new ApiCallback<ApiResponse<PayInfo>>() {
            @Override
            public void onSuccess(ApiResponse<PayInfo> response) {
                // handleResponse and handleFailure are inherited from PaymentService, so prepay
                // reports its result the same way the posted calls do.
                handleResponse(callback, response);
            }

            @Override
            public void onFailure(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * Keyed by the game's own order id and product code, whereas cancelOrder takes the platform's
     * order code.
     */
    public void queryPayResult(String cpOrderId, String productCode, DataCallback<Boolean> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("cpOrderId", cpOrderId);
        req.put("productCode", productCode);
        post("order/v1/pay/query", req, callback);
    }

    public void cancelOrder(String orderCode, DataCallback<Boolean> callback) {
        Map<String, Object> req = new HashMap<>();
        req.put("orderCode", orderCode);
        post("combine/order/v1/compat/cancelorder", req, callback);
    }

    /**
     * Shared by the query and the cancel: PrefixHelper.buildPath expands the short path into the
     * full request path, so any change here affects both calls.
     */
    private void post(String path, Map<String, Object> req, final DataCallback<Boolean> callback) {
        HttpClient.getInstance().post(PrefixHelper.buildPath(path), req, new ApiCallback<ApiResponse<Boolean>>() {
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
