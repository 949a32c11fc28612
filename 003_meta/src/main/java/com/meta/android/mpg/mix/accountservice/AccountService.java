/*
 * Posts with no body to the prefixed playtime sync path and hands the response or the transport
 * error to the inherited ResponseDispatcher helpers, which pass the outcome to the caller's
 * DataCallback. No state is kept between calls, so each fetch is a separate request.
 */
package com.meta.android.mpg.mix.accountservice;

import com.meta.android.mpg.account.internal.data.model.GameTimeNotice;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;

/**
 * 登录后的实名与游戏时长查询：服务端返回实名类型、提示弹窗与剩余游戏时长
 */
public class AccountService extends ResponseDispatcher {
    /**
     * The prefix is applied once, when the class loads.
     */
    private static final String PLAYTIME_URL = PrefixHelper.addPrefix("combine/player/v1/playtime/sync");

    public void fetchRealNameStatus(final DataCallback<GameTimeNotice> callback) {
        HttpClient.getInstance().postJson(PLAYTIME_URL, null, new ApiCallback<ApiResponse<GameTimeNotice>>() {
            @Override
            public void onSuccess(ApiResponse<GameTimeNotice> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onError(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }
}
