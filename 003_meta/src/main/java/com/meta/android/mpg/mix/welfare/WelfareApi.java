/*
 * Builds request bodies for the welfare and verification endpoints and posts each one as JSON
 * through the shared HttpClient. The typed response goes to the caller's ApiCallback. Every path
 * is prefixed by PrefixHelper. The list and join requests read gameId from the current init
 * config, so that config must already be available when they are called.
 */
package com.meta.android.mpg.mix.welfare;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.util3.UrlParamUtil;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *福利api
 */
public class WelfareApi {
    /**
     * 获取福利列表
     */
    public void getWelfareList(ApiCallback<ApiResponse<List<WelfareGroup>>> callback) {
        // Passes a null channel, so the body carries only gameId and no channel key.
        getWelfareListByChannel(null, callback);
    }

    /**
     * 获取指定渠道福利列表
     */
    public void getWelfareListByChannel(String channel, ApiCallback<ApiResponse<List<WelfareGroup>>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        HttpClient.getInstance().postJson(PrefixHelper.withPrefix("activity/v1/game/welfare/list"),
                params, callback);
    }

    /**
     * 参与福利活动
     */
    public void join(String activityId, String verifyToken, ApiCallback<ApiResponse<WelfareJoinInfo>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", SdkCore.getInstance().getInitConfig().gameId);
        params.put("activityId", activityId);
        // An empty or null verifyToken is left out, so a join without verification sends only
        // gameId and activityId.
        if (!TextUtils.isEmpty(verifyToken)) {
            params.put("verifyToken", verifyToken);
        }
        HttpClient.getInstance().postJson(PrefixHelper.withPrefix("activity/v1/common/join"),
                params, callback);
    }

    /**
     * 请求验证判断
     */
    public void judge(String activityId, ApiCallback<ApiResponse<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends only activityId, without gameId; the response data is a Boolean.
        params.put("activityId", activityId);
        HttpClient.getInstance().postJson(PrefixHelper.withPrefix("activity/v1/game/verify/judge"), params, callback);
    }

    /**
     * 创建验证模板
     */
    public void createTemplate(ApiCallback<ApiResponse<CaptchaData>> callback) {
        String url = PrefixHelper.withPrefix("activity/template/verify/v1/create");
        // bizCode travels as a URL query parameter and the body is null, unlike the other calls,
        // which send a map.
        url = UrlParamUtil.appendParam(url, "bizCode", "biz_client_welfare");
        HttpClient.getInstance().postJson(url, null, callback);
    }

    /**
     * 福利模板验证
     */
    public void verifyTemplate(String point, String theta, String token, ApiCallback<ApiResponse<String>> callback) {
        Map<String, Object> params = new HashMap<>();
        // points and the nested revolve object are each sent only when non-empty, while token is
        // always put, even when null. Example: point "12,30" with an empty theta gives
        // {"points":"12,30","token":token}; a theta of "45" adds "revolve":{"theta":"45"}.
        if (!TextUtils.isEmpty(point)) {
            params.put("points", point);
        }
        if (!TextUtils.isEmpty(theta)) {
            Map<String, String> map = new HashMap<>();
            map.put("theta", theta);
            params.put("revolve", map);
        }
        params.put("token", token);
        HttpClient.getInstance().postJson(PrefixHelper.withPrefix("activity/template/verify/v1/verify"), params, callback);
    }
}
