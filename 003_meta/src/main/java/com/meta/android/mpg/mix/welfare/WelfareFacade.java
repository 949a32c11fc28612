/*
 * Gives callers a DataCallback-based view of WelfareApi. Each method issues the matching request
 * and adapts its ApiCallback. Failures are routed to the inherited onError(callback, code, msg),
 * and responses to the inherited onResult(callback, data) from ResponseDispatcher. All six methods
 * follow this same pattern and keep no state beyond one WelfareApi instance, so each call is
 * independent of the others.
 */
package com.meta.android.mpg.mix.welfare;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class WelfareFacade extends ResponseDispatcher {
    /**
     * WelfareApi declares no fields, so every call made through this single instance shares
     * nothing with the others.
     */
    private WelfareApi api = new WelfareApi();

    /**
     * 获取福利列表
     */
    public void fetchWelfareList(DataCallback<List<WelfareGroup>> callback) {
        api.getWelfareList(new ApiCallback<ApiResponse<List<WelfareGroup>>>() {
            @Override
            public void onError(int code, String msg) {
                // The qualifier is required because the anonymous ApiCallback declares its own
                // onError, which hides the facade's three-argument onError by name; onResult has
                // no such clash and is called unqualified.
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<List<WelfareGroup>> data) {
                onResult(callback, data);
            }
        });
    }

    /**
     * 获取SVIP福利列表
     */
    public void fetchSvipWelfareList(DataCallback<List<WelfareGroup>> callback) {
        // Same as fetchWelfareList, except the request body also carries channel "SVIP".
        api.getWelfareListByChannel("SVIP", new ApiCallback<ApiResponse<List<WelfareGroup>>>() {
            @Override
            public void onError(int code, String msg) {
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<List<WelfareGroup>> data) {
                onResult(callback, data);
            }
        });
    }

    /**
     * 参与福利
     */
    public void joinWelfare(String activityId, String verifyToken, DataCallback<WelfareJoinInfo> callback) {
        // verifyToken may be empty or null, in which case WelfareApi sends no token field.
        api.join(activityId, verifyToken, new ApiCallback<ApiResponse<WelfareJoinInfo>>() {
            @Override
            public void onError(int code, String msg) {
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<WelfareJoinInfo> data) {
                onResult(callback, data);
            }
        });
    }

    public void judgeVerify(String activityId, DataCallback<Boolean> callback) {
        // Asks the judge endpoint about one activity; the Boolean it returns reaches the callback
        // through onResult.
        api.judge(activityId, new ApiCallback<ApiResponse<Boolean>>() {
            @Override
            public void onError(int code, String msg) {
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<Boolean> data) {
                onResult(callback, data);
            }
        });
    }

    public void createVerifyTemplate(DataCallback<CaptchaData> callback) {
        // Takes no input; the template arrives as CaptchaData through onResult.
        api.createTemplate(new ApiCallback<ApiResponse<CaptchaData>>() {
            @Override
            public void onError(int code, String msg) {
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<CaptchaData> data) {
                onResult(callback, data);
            }
        });
    }

    public void verifyTemplate(String point, String theta, String token, DataCallback<String> callback) {
        // Arguments pass through unchanged; WelfareApi drops an empty point or theta but always
        // sends token.
        api.verifyTemplate(point, theta, token, new ApiCallback<ApiResponse<String>>() {
            @Override
            public void onError(int code, String msg) {
                WelfareFacade.this.onError(callback, code, msg);
            }

            @Override
            public void onSuccess(ApiResponse<String> data) {
                onResult(callback, data);
            }
        });
    }
}
