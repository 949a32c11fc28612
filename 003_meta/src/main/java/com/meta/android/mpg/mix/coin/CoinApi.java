/*
 * Wraps two JSON POST requests whose paths go through PrefixHelper.withPrefix: a price calculation
 * for one InternalPayInfo and a token balance query. Each request hands its reply straight to the
 * caller's ApiCallback.
 */
package com.meta.android.mpg.mix.coin;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;

public class CoinApi {

    /**
     * 计算代币金额
     */
    public void calc(InternalPayInfo payInfo, ApiCallback<ApiResponse<LeCoinPrice>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gamePackage", SdkCore.getInstance().getPackageName());
        // productId carries the caller's cp order ID rather than a separate product identifier.
        params.put("productId", payInfo.getCpOrderId());
        params.put("productName", payInfo.getProductName());
        params.put("productPrice", payInfo.getPrice());
        // Quantity is fixed at one, so the single price fills productPrice, totalPrice and
        // originalPrice alike; a price of 600 sends 600 in all three.
        params.put("productNum", 1);
        params.put("totalPrice", payInfo.getPrice());
        params.put("originalPrice", payInfo.getPrice());
        HttpClient.getInstance().postJson(com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("order/v1/lecoin/calc"), params, callback);
    }

    /**
     * 获取代币余额
     */
    public void queryBalance(ApiCallback<ApiResponse<PayOrder>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("coinType", "1");
        HttpClient.getInstance().postJson(com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("lecoin/v1/lecoin/user/balance"), params, callback);
    }
}
