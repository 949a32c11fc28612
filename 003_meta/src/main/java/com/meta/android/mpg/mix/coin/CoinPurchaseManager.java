package com.meta.android.mpg.mix.coin;

import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.shared.data.model.ApiResponse;

/**
 * Sends the calc and balance requests together and calls onPurchased once, after every expected reply
 * has arrived, whether each succeeded or failed.
 */
public class CoinPurchaseManager {

    public interface PurchaseCallback {
        void onPurchased(LeCoinPrice calcResult);
    }

    private CoinApi coinApi;
    private LeCoinPrice calcResult;
    private PurchaseCallback callback;

    // 需要完成的请求总数
    private int requiredSteps = 2;
    private int completedSteps = 0;
    // 当前请求批次，旧批次的回复不计入
    private int runId = 0;

    public CoinPurchaseManager() {
        this.coinApi = new CoinApi();
    }

    public void start(InternalPayInfo payInfo, PurchaseCallback callback) {
        // Counters reset on each start; onPurchased fires when completedSteps reaches requiredSteps.
        this.completedSteps = 0;
        this.requiredSteps = 2;
        this.runId++;
        this.callback = callback;

        // 发起两个请求
        fetchCalcResult(payInfo);
        fetchBalance();
    }

    public void startBalanceCheck(PurchaseCallback callback) {
        // Only the balance reply is expected, so onPurchased receives whatever calcResult an earlier
        // start left, possibly null.
        this.requiredSteps = 1;
        this.completedSteps = 0;
        this.runId++;
        this.callback = callback;

        // 只发起余额请求
        fetchBalance();
    }

    private void fetchCalcResult(InternalPayInfo payInfo) {
        final int run = runId;
        coinApi.calc(payInfo, new ApiCallback<ApiResponse<LeCoinPrice>>() {
            @Override
            public void onSuccess(ApiResponse<LeCoinPrice> response) {
                if (run != runId) return;
                if (response != null && response.data != null) {
                    // On failure or empty data calcResult keeps its previous value.
                    calcResult = response.data;
                }
                onStepDone();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (run != runId) return;
                // 即使失败也继续
                onStepDone();
            }
        });
    }

    private void fetchBalance() {
        final int run = runId;
        coinApi.queryBalance(new ApiCallback<ApiResponse<PayOrder>>() {
            @Override
            public void onSuccess(ApiResponse<PayOrder> response) {
                if (run != runId) return;
                if (response != null && response.data != null) {
                    // The balance goes onto the shared PayChannelConfig instance instead of
                    // through onPurchased.
                    PayChannelConfig.getInstance().channelInfo = response.data;
                }
                onStepDone();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (run != runId) return;
                // 即使失败也继续
                onStepDone();
            }
        });
    }

    private void onStepDone() {
        completedSteps++;
        if (completedSteps == requiredSteps && callback != null) {
            callback.onPurchased(calcResult);
            // Cleared after firing so that later replies cannot call onPurchased a second time.
            callback = null;
        }
    }
}
