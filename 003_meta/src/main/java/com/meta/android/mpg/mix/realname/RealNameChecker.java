/*
 * Asks the server whether the current account must go through real-name verification and reports
 * the answer as a boolean to a DataCallback. check builds the request from the account uuid, the
 * app's package name and its version code, posts it as JSON, and turns the reply into true or
 * false; transport errors go to onFailure instead.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppVersionUtil;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名管控：向服务端查询当前账号是否需要走实名流程，回调 true 表示需要
 */
public class RealNameChecker {
    /**
     * Built once when the class loads, with the prefix that PrefixHelper adds.
     */
    private static final String CONTROL_URL = PrefixHelper.addPrefix("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency");

    public void check(final DataCallback<Boolean> callback) {
        String packageName = AppContext.getContext().getPackageName();
        Map<String, Object> params = new HashMap<>();
        params.put("keys", "key_lock_real_name_biz_2");
        params.put("uuid", AccountManager.getInstance().getUuid());
        // The version code goes out as a string, for example 120 becomes "120".
        params.put("appVersionCode", String.valueOf(AppVersionUtil.getVersionCode(packageName)));
        params.put("selfPackageName", packageName);
        HttpClient.getInstance().postJson(CONTROL_URL, params, new ApiCallback<ApiResponse<ControllerBean.DataBean>>() {
            @Override
            public void onSuccess(ApiResponse<ControllerBean.DataBean> response) {
                // A null callback is allowed; the reply is then dropped.
                if (callback != null) {
                    // A reply with no data counts as false, so true needs both a DataBean and a
                    // passing check().
                    callback.onSuccess(response.data != null && response.data.check());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
