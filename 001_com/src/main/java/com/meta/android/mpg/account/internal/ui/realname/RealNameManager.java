/*
 * Holds the real-name logic behind both the form and the public service. It validates inputs,
 * calls RealNameApi and turns replies into a RealNameResult for the caller's callback. Replies
 * with code 200 or 500 are saved as JSON under the key_info_prefix preference, and queryRealName
 * can answer from that copy instead of the network. isVerified interprets a result, and
 * openRealNameActivity launches the form.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.ResultCallback;

public final class RealNameManager {
    private static final String TAG = "fsasGG";

    private RealNameManager() {

    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first call.
     */
    public static RealNameManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }

    /**
     * Tolerates a null callback, in which case the result is simply dropped.
     */
    private void notifyResult(RealNameAuthenticationCallback callback, RealNameResult result) {
        if (callback != null) {
            callback.realNameAuthenticationResult(result);
        }
    }

    /**
     * 提交实名认证数据
     */
    public void submitRealName(String realName, String idCard, final RealNameAuthenticationCallback callback) {
        // A blank user id, package name, name or ID number fails fast with
        // RESULT_CODE_PARAMS_BLANK, and no request is made.
        if (TextUtils.isEmpty(UserInfoStore.getInstance().getUserInfo().uid)
                || TextUtils.isEmpty(AppInfo.getInstance().getPackageName())
                || TextUtils.isEmpty(realName)
                || TextUtils.isEmpty(idCard)) {
            notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_PARAMS_BLANK, "params is null or blank"));
            return;
        }
        RealNameApi.saveAuth(realName, idCard, new ResultCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult err) {
                if (err != null) {
                    Logger.log(TAG, err.getReturnCode(), err.getReturnMsg());
                    if (err.getReturnCode() == 200 || err.getReturnCode() == 500) {
                        // The user info is refreshed and the caller notified, then the result is
                        // cached for later queryRealName(true) calls.
                        MetaAppManager.getInstance().refreshUserInfo();
                        notifyResult(callback, err);
                        PrefsUtil.put(AppInfo.getInstance().getSpFileName(), "key_info_prefix", new Gson().toJson(err));
                    } else {
                        // Other server codes keep the server's message but are given
                        // RESULT_CODE_BUSINESS_FAILED, so callers see a single failure code.
                        notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_BUSINESS_FAILED, err.getReturnMsg()));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.log(TAG, message);
                // A transport failure logs the message and reports RESULT_CODE_REQUEST_FAILED with
                // a fixed text.
                notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_REQUEST_FAILED, "real name request failed"));
            }
        });
    }

    /**
     * 请求实名认证校验信息
     */
    public void queryRealName(boolean useCache, final RealNameAuthenticationCallback callback) {
        if (TextUtils.isEmpty(UserInfoStore.getInstance().getUserInfo().uid)
                || TextUtils.isEmpty(AppInfo.getInstance().getPackageName())) {
            notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_PARAMS_BLANK, "params is null or blank"));
            return;
        }
        // With useCache, a non-empty cached JSON string is returned without a request; in this
        // class that cache is written only after a 200 or 500 reply.
        if (useCache) {
            String realNameResultCachedMessage =
                    PrefsUtil.get(AppInfo.getInstance().getSpFileName(), "key_info_prefix", "");
            if (!TextUtils.isEmpty(realNameResultCachedMessage)) {
                RealNameResult item = new Gson().fromJson(
                        realNameResultCachedMessage, RealNameResult.class);
                notifyResult(callback, item);
                return;
            }
        }
        RealNameApi.fetchDetail(new ResultCallback<RealNameResult>() {
            @Override
            public void onSuccess(RealNameResult err) {
                if (err != null) {
                    Logger.log(TAG, err.getReturnCode(), err.getReturnMsg());
                    // Same acceptance rule as submitRealName, except that the user info is not
                    // refreshed.
                    if (err.getReturnCode() == 200 || err.getReturnCode() == 500) {
                        notifyResult(callback, err);
                        PrefsUtil.put(AppInfo.getInstance().getSpFileName(), "key_info_prefix", new Gson().toJson(err));
                    } else {
                        notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_BUSINESS_FAILED, err.getReturnMsg()));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.log(TAG, message);
                notifyResult(callback, new RealNameResult(Constants.RESULT_CODE_REQUEST_FAILED, "real name request failed"));
            }
        });
    }

    public boolean isVerified(RealNameResult result) {
        if (result != null) {
            // Code 200 counts only when authInfo is present with verifyStatus 1. For example, a
            // 200 reply with verifyStatus 0, or with no authInfo, gives false.
            if (result.getReturnCode() == 200 && null != result.getAuthInfo()
                    && result.getAuthInfo().getVerifyStatus() == 1) {
                return true;
            }

            // Code 500 counts as verified without looking at authInfo.
            if (result.getReturnCode() == 500) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开实名认证界面
     */
    public void openRealNameActivity(Context context, RealNameAuthenticationCallback callback) {
        // Delegates to RealNameActivity.start, which stores the callback in that activity's static
        // field.
        RealNameActivity.start(context, callback);
    }
}
