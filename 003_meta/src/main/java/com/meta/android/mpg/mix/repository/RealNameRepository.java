/*
 * Sends the two real-name requests: one saves a name and ID number, the other fetches the saved
 * record. Both are form posts that carry the account uuid and the app package name from
 * buildParams. Each reply or transport error is handed to the inherited handleResponse or
 * handleFailure, together with the caller's DataCallback.
 */
package com.meta.android.mpg.mix.repository;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证接口：提交实名信息、查询实名信息
 */
public class RealNameRepository extends ResponseDispatcher {
    /**
     * Both endpoints get their prefix once, when the class loads.
     */
    private static final String SAVE_URL = PrefixHelper.addPrefix("apiserv/realnameauth/front/v1/saveAuth");
    private static final String DETAIL_URL = PrefixHelper.addPrefix("apiserv/realnameauth/front/v1/detail");

    /**
     * 提交姓名与身份证号
     */
    public void verify(String idCard, String name, final DataCallback<String> callback) {
        // The argument order is card number first, then name; swapping them at the call site would
        // send each value under the other's key.
        Map<String, Object> params = buildParams();
        params.put("realName", name);
        params.put("cardNo", idCard);
        // Sent with post, not the JSON post that the real-name check uses.
        HttpClient.getInstance().post(SAVE_URL, params, new ApiCallback<ApiResponse<String>>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onError(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * 查询当前账号的实名信息
     */
    public void queryInfo(final DataCallback<RealNameResult.AuthInfo> callback) {
        // Sends only the common uuid and package name.
        HttpClient.getInstance().post(DETAIL_URL, buildParams(), new ApiCallback<ApiResponse<RealNameResult.AuthInfo>>() {
            @Override
            public void onSuccess(ApiResponse<RealNameResult.AuthInfo> response) {
                handleResponse(callback, response);
            }

            @Override
            public void onError(int code, String message) {
                handleFailure(callback, code, message);
            }
        });
    }

    /**
     * A fresh map on each call, so the fields that verify adds never carry over into a later
     * query.
     */
    private Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", AccountManager.getInstance().getUuid());
        params.put("packageName", AppContext.getContext().getPackageName());
        return params;
    }
}
