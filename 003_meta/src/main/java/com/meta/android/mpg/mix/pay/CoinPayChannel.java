/*
 * Pays from the in-app coin balance by giving PayManager a purchase callback. The activity and
 * PayInfo are not read. The caller hears only of success, with code 0 and a fixed message, when
 * onPurchased fires.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;

import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;

/**
 * 乐币购买的支付频道
 */
public class CoinPayChannel implements PayChannel {

    private CoinPayChannel() {
    }

    public static CoinPayChannel getInstance() {
        return CoinHolder.instance;
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, final PayCallback payCallback) {
        // Nothing else starts here; a result arrives only when PayManager later calls onPurchased.
        PayManager.getInstance().setPurchaseCallback(new CoinPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(LeCoinPrice purchaseResult) {
                if (null != payCallback) {
                    payCallback.onResult(true, 0, "乐币支付成功");
                }
            }
        });
    }

    @Override
    public void release() {

    }


    private static class CoinHolder {
        private static final CoinPayChannel instance = new CoinPayChannel();
    }
}
