package com.meta.android.mpg.account.internal.ui.login;

import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.foundation.internal.app.AppPackageInfo;
import com.meta.android.mpg.foundation.internal.app.AppVersionInfo;
import com.meta.android.mpg.foundation.net.ApiUrls;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.HttpHelper;
import com.meta.android.mpg.foundation.net.NetCallback;
import com.meta.android.mpg.sdk.config.SdkConfig;
import com.meta.android.mpg.sdk.util.IdUtil;
import com.meta.android.mpg.common.util.SdkInfo;
import com.meta.android.mpg.user.internal.session.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The URLs are built once, when the class loads, so a later change in what ApiUrls.getUrl returns
 * does not reach these constants.
 */
public final class LoginApi {
    private static final String requestPhoneSmsCodeUrl = ApiUrls.getUrl("logic/user/requestPhoneSmsCode");
    private static final String loginByPhoneUrl = ApiUrls.getUrl("logic/user/loginByPhone");
    private static final String userInfoUrl = ApiUrls.getUrl("logic/user/userInfo");
    private static final String loginAuthorizeUrl = ApiUrls.getUrl("apiserv/intermodal/v4/loginAuthorize");
    private static final String isVisitorUrl = ApiUrls.getUrl("apiserv/front/user/userApi/v2/isVisitor");
    private static final String statisticsFrequencyUrl = ApiUrls.getUrl("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency");

    /**
     * These phone-login calls are package-private, so only code in this package can start the SMS
     * flow.
     */
    static void sendPhoneSmsCode(String phoneNumber,
            NetCallback<BaseResponse> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("phone", phoneNumber);
        HttpHelper.postForm(requestPhoneSmsCodeUrl, req, callback, BaseResponse.class);
    }


    /**
     * 手机号快速登录
     *
     * @param phoneNumber 手机号
     * @param smsCode  验证码
     * @param callback  回调
     */
    static void loginByPhone(String phoneNumber, String smsCode,
            NetCallback<Map> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("phone", phoneNumber);
        req.put("code", smsCode);
        // Built the same way from the device id as in getUserInfo.
        req.put("onlyId", IdUtil.toOnlyId(
                SdkConfig.getInstance().getDeviceId()));
        // The version code comes from SdkInfo, while getControllerConfig sends AppVersionInfo's
        // code under the same field name.
        req.put("appVersionCode", String.valueOf(SdkInfo.getVersionCode()));
        req.put("channelId", SdkConfig.getInstance().getPackageName());
        HttpHelper.postForm(loginByPhoneUrl, req, callback, Map.class);
    }


    public static void getUserInfo(NetCallback<Map> callback) {
        HashMap<String, String> req = new HashMap<>(4);
        // Sends whatever uuid and sessionId UserManager holds at call time.
        req.put("uuid", UserManager.getInstance().getUuid());
        req.put("sessionId", UserManager.getInstance().getSessionId());
        req.put("onlyId", IdUtil.toOnlyId(
                SdkConfig.getInstance().getDeviceId()));
        // Asks only for these two fields, as a comma-separated list.
        req.put("fields", "userName,userIcon");
        HttpHelper.postForm(userInfoUrl, req, callback, Map.class);
    }

    public static void authorizeLogin(NetCallback<MaintainBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("uuid", UserManager.getInstance().getUuid());
        req.put("sessionId", UserManager.getInstance().getSessionId());
        req.put("pkg", SdkConfig.getInstance().getPackageName());
        // Two package names are sent here: "pkg" from SdkConfig and "selfPackageName" from
        // AppPackageInfo.
        req.put("selfPackageName", AppPackageInfo.getInstance().getPackageName());
        req.put("appKey", SdkConfig.getInstance().getAppId());
        // This call and getControllerConfig send a JSON body, while the others send form fields,
        // so keep each encoding matched to its endpoint.
        HttpHelper.postJson(loginAuthorizeUrl, req, callback, MaintainBean.class);
    }

    public static void checkVisitor(NetCallback<VisitorBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("uuid", UserManager.getInstance().getUuid());
        req.put("sessionId", UserManager.getInstance().getSessionId());
        req.put("packageName", AppPackageInfo.getInstance().getPackageName());
        HttpHelper.postForm(isVisitorUrl, req, callback, VisitorBean.class);
    }

    public static void getControllerConfig(String city,
            NetCallback<ControllerBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("keys", "key_lock_real_name_biz_2");
        req.put("uuid", UserManager.getInstance().getUuid());
        req.put("city", city);
        req.put("appVersionCode", String.valueOf(AppVersionInfo.getInstance().getVersionCode()));
        // Unlike authorizeLogin, this "selfPackageName" is read from SdkConfig, not
        // AppPackageInfo.
        req.put("selfPackageName", SdkConfig.getInstance().getPackageName());
        HttpHelper.postJson(statisticsFrequencyUrl, req, callback, ControllerBean.class);
    }

}
