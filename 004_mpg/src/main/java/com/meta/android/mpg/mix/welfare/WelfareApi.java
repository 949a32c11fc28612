/*
 * Builds and posts welfare activity and verification requests through the shared ApiClient, each
 * to a path resolved by UrlBuilder. The parsed ApiResponse goes to the caller's ResponseCallback.
 * Game-scoped requests take gameId from the current GameSession. Optional values are added only
 * when they are non-empty.
 */
package com.meta.android.mpg.mix.welfare;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.mix.api.UrlBuilder;
import com.meta.android.mpg.mix.devicecheck.RequestParams;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.net.ResponseCallback;
import com.meta.android.mpg.mix.session.GameSession;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareApi {

  public void getWelfareList(final ResponseCallback<ApiResponse<List<com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup>>> responseCallback) {
    // Passing no channel means the request carries only gameId.
    getWelfareList(null, responseCallback);
  }

  public void getWelfareList(String channel, final ResponseCallback<ApiResponse<List<com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup>>> responseCallback) {
    Map<String, String> param = new HashMap<>();
    // Relies on GameSession already holding the current game when this is called.
    param.put("gameId", GameSession.getInstance().getGame().gameId);
    if (!TextUtils.isEmpty(channel)) {
      param.put("channel", channel);
    }
    ApiClient.getInstance().post(UrlBuilder.build("activity/v1/game/welfare/list"), param, responseCallback);
  }

  public void joinActivity(String activityId, String verifyToken, final ResponseCallback<ApiResponse<WelfareJoinInfo>> responseCallback) {
    Map<String, String> param = new HashMap<>();
    param.put("gameId", GameSession.getInstance().getGame().gameId);
    param.put("activityId", activityId);
    // verifyToken is sent only when non-empty, so a join without it posts just gameId and
    // activityId.
    if (!TextUtils.isEmpty(verifyToken)) {
      param.put("verifyToken", verifyToken);
    }
    ApiClient.getInstance().post(UrlBuilder.build("activity/v1/common/join"), param, responseCallback);
  }

  public void checkVerify(String activityId, final ResponseCallback<ApiResponse<Boolean>> responseCallback) {
    Map<String, String> param = new HashMap<>();
    // Unlike the other activity calls, this one sends no gameId.
    param.put("activityId", activityId);
    ApiClient.getInstance().post(UrlBuilder.build("activity/v1/game/verify/judge"), param, responseCallback);
  }

  public void createVerify(final ResponseCallback<ApiResponse<CaptchaData>> responseCallback) {
    String url = UrlBuilder.build("activity/template/verify/v1/create");
    // bizCode is attached to the URL itself and the body is null, so that code is the request's
    // only input.
    ApiClient.getInstance().post(RequestParams.addParam(url, "bizCode", "biz_client_welfare"), null, responseCallback);
  }

  public void verify(String sliderParam, String slideTheta,
                     String riddleParam, final ResponseCallback<ApiResponse<String>> responseCallback) {
    // Values are typed as Object so the slide angle can be nested as its own map, giving a body of
    // points, revolve with theta inside, and token.
    Map<String, Object> param = new HashMap<>();
    if (!TextUtils.isEmpty(sliderParam)) {
      param.put("points", sliderParam);
    }
    if (!TextUtils.isEmpty(slideTheta)) {
      Map<String, String> slide = new HashMap<>();
      slide.put("theta", slideTheta);
      param.put("revolve", slide);
    }
    // token is always put, even when riddleParam is null or empty, unlike the optional points and
    // revolve entries.
    param.put("token", riddleParam);
    ApiClient.getInstance().post(UrlBuilder.build("activity/template/verify/v1/verify"), param, responseCallback);
  }

}
