/*
 * Wraps account endpoints: each method builds a string map of request fields, posts it through
 * HttpUtil to one fixed endpoint URL, and hands the reply, parsed into the given class, to the
 * caller's callback. Phone login is two calls: sendPhoneSmsCode, then loginByPhone with the code
 * received. The session calls read uid and sid from UserInfoStore's current user info, so they
 * need a logged-in user.
 */
package com.meta.android.mpg.account.internal.ui.login;

import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.mix.util3.AppVersionUtil;
import com.meta.android.mpg.foundation.net.StringFormatter;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.core.account.user.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

public final class LoginApi {
    /**
     * Each URL is built once, when the class initializes, by passing a relative path to
     * StringFormatter.buildUrl; every request then reuses these constants.
     */
    private static final String requestPhoneSmsCodeUrl = StringFormatter.buildUrl("logic/user/requestPhoneSmsCode");
    private static final String loginByPhoneUrl = StringFormatter.buildUrl("logic/user/loginByPhone");
    private static final String userInfoUrl = StringFormatter.buildUrl("logic/user/userInfo");
    private static final String loginAuthorizeUrl = StringFormatter.buildUrl("apiserv/intermodal/v4/loginAuthorize");
    private static final String isVisitorUrl = StringFormatter.buildUrl("apiserv/front/user/userApi/v2/isVisitor");
    private static final String statisticsFrequencyUrl = StringFormatter.buildUrl("apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency");

    /**
     * Package-private; sends only the phone number as a form field, unchecked here, and parses the
     * reply as a plain BaseResponse.
     */
    static void sendPhoneSmsCode(String phoneNumber,
            ResultCallback<BaseResponse> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("phone", phoneNumber);
        HttpUtil.postForm(requestPhoneSmsCodeUrl, req, callback, BaseResponse.class);
    }


    /**
     * 手机号快速登录
     *
     * @param phoneNumber 手机号
     * @param smsCode  验证码
     * @param callback  回调
     */
    static void loginByPhone(String phoneNumber, String smsCode,
            ResultCallback<Map> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("phone", phoneNumber);
        req.put("code", smsCode);
        // The device id is sent as a hash, never raw; getUserInfo hashes it the same way, so both
        // requests carry the same onlyId for one device.
        req.put("onlyId", StringUtils.hash(
                AppInfo.getInstance().getDeviceId()));
        // The version code comes from VersionInfo, while getControllerConfig sends the game's
        // code under the same field name.
        req.put("appVersionCode", String.valueOf(VersionInfo.getVersionCode()));
        req.put("channelId", AppInfo.getInstance().getPackageName());
        // The reply is parsed into an untyped Map, so the caller must pick out the session fields
        // by key.
        HttpUtil.postForm(loginByPhoneUrl, req, callback, Map.class);
    }


    /**
     * Sends the current session's uid and sid and asks the server, through "fields", for just
     * userName and userIcon.
     */
    public static void getUserInfo(ResultCallback<Map> callback) {
        HashMap<String, String> req = new HashMap<>(4);
        req.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        req.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        req.put("onlyId", StringUtils.hash(
                AppInfo.getInstance().getDeviceId()));
        req.put("fields", "userName,userIcon");
        HttpUtil.postForm(userInfoUrl, req, callback, Map.class);
    }

    public static void authorizeLogin(ResultCallback<MaintainBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        req.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        req.put("pkg", AppInfo.getInstance().getPackageName());
        // Two package names are sent here: "pkg" from AppInfo and "selfPackageName" from
        // AppPackageInfo.
        req.put("selfPackageName", MetaAppManager.getInstance().getSelfPackageName());
        req.put("appKey", AppInfo.getInstance().getAppId());
        // Unlike the form posts above, this body is sent as JSON, and the reply is parsed into
        // MaintainBean.
        HttpUtil.postJson(loginAuthorizeUrl, req, callback, MaintainBean.class);
    }

    public static void checkVisitor(ResultCallback<VisitorBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        req.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        req.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        // The package name here comes from MetaAppManager, not from AppInfo as in the other
        // requests.
        req.put("packageName", MetaAppManager.getInstance().getPackageName());
        HttpUtil.postForm(isVisitorUrl, req, callback, VisitorBean.class);
    }

    public static void getControllerConfig(String city,
            ResultCallback<ControllerBean> callback) {
        HashMap<String, String> req = new HashMap<>();
        // Requests one configuration key; the result comes back as a ControllerBean.
        req.put("keys", "key_lock_real_name_biz_2");
        req.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        req.put("city", city);
        // The version code is looked up through AppVersionUtil for AppInfo's package name.
        req.put("appVersionCode", String.valueOf(AppVersionUtil.getVersionCode(AppInfo.getInstance().getPackageName())));
        // Unlike authorizeLogin, this "selfPackageName" is read from AppInfo, not
        // AppPackageInfo.
        req.put("selfPackageName", AppInfo.getInstance().getPackageName());
        HttpUtil.postJson(statisticsFrequencyUrl, req, callback, ControllerBean.class);
    }

}
