/*
 * Starts an authorization request, either by launching an installed app through an intent or by
 * opening a web authorization page, and builds AuthResp objects that carry the request's state.
 * auth stores the request in the shared singleton's authReq field, so getState, buildFail and
 * buildSuccess echo the state of the most recent request. authorize registers a callback in
 * AuthCallbackHolder before delegating to auth. The web path builds its URL from SdkConfig values
 * and the activity's current orientation.
 */
package com.meta.android.mpg.mix.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.launch.ActivityLauncher;
import com.meta.android.mpg.mix.launch.IntentFactory;
import com.meta.android.mpg.mix.metaapp.MetaAppChecker;
import com.meta.android.mpg.mix.response.AuthCallbackHolder;
import com.meta.android.mpg.mix.response.SdkConfig;
import com.meta.android.mpg.mix.url.Environment;
import com.meta.sdk.open.internal.web.AuthorizeWebActivity;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.EnvType;

import java.net.URLEncoder;

public class AuthManager {

    public static AuthManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so authReq
     * is shared by every caller.
     */
    public static AuthManager getInstance() {
        if (null == instance) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Holds the last request passed to auth; it stays null until the first auth call, and while
     * null getState returns null.
     */
    public AuthReq authReq;

    /**
     * The state comes from the stored authReq, so a response built before any auth call has a null
     * state.
     */
    public AuthResp buildFail(int errorCode, String errorInfo) {
        return AuthResp.fail(errorCode, errorInfo).setState(getState());
    }

    public AuthResp buildSuccess(String code) {
        return AuthResp.success(code).setState(getState());
    }

    public AuthResp buildResp(int errorCode, String errorInfo) {
        return buildFail(errorCode, errorInfo);
    }

    public AuthResp buildSuccessResp(String code) {
        return buildSuccess(code);
    }

    /**
     * 授权接口，优先拉起应用端进行授权，如果应用端未安装，则拉起h5
     *
     * @return 是否成功发起授权
     */
    public boolean auth(Activity activity, AuthReq authReq) {
        // Stored before dispatching so that a failure response built inside authByApp already
        // carries this request's state.
        this.authReq = authReq;
        if (MetaAppChecker.isInstalled(activity)) {
            return authByApp(activity, authReq);
        } else {
            return authByWeb(activity, authReq);
        }
    }

    /**
     * Same as auth, with the callback that receives this request's result.
     */
    public boolean authorize(Activity activity, AuthReq authReq, AuthCallback callback) {
        // Set before auth runs so that a failure delivered synchronously by authByApp reaches this
        // callback.
        AuthCallbackHolder.getInstance().setCallback(callback);
        return auth(activity, authReq);
    }

    public final String getState() {
        return null == authReq ? null : authReq.state;
    }

    /**
     * 使用应用进行授权
     */
    public final boolean authByApp(Activity activity, AuthReq authReq) {
        final Intent intent = IntentFactory.createAuthIntent(activity, SdkConfig.getInstance().getAppKey(), SdkConfig.getInstance().getAppType());
        boolean launchSuccess = false;
        // Extras are attached and the launch is attempted only when an activity resolves for the
        // intent with MATCH_DEFAULT_ONLY; otherwise launchSuccess stays false.
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            Bundle bundle = new Bundle();
            authReq.toBundle(bundle);
            intent.putExtras(bundle);
            launchSuccess = ActivityLauncher.launch(activity, intent);
        }
        // Covers both an unresolved intent and a launch that ActivityLauncher reports as failed:
        // error -400 goes to the callback holder, and false goes to the caller.
        if (!launchSuccess) {
            AuthCallbackHolder.getInstance().deliverResult(buildFail(-400, "当前星河盒子版本太低，请升级到最新版本"));
        }
        return launchSuccess;
    }

    /**
     * 使用H5进行授权，会打开H5授权界面
     */
    public final boolean authByWeb(Activity activity, AuthReq authReq) {
        // Any exception while building the URL or starting the page is printed and turned into a
        // false return; this path delivers nothing to the callback holder.
        try {
            AuthorizeWebActivity.start(activity, buildAuthUrl(activity));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final String getOrientation(Activity activity) {
        // A null activity, or any orientation other than landscape, gives "vertical".
        boolean isLandscape = activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape ? "horizontal" : "vertical"; // 横屏：horizontal
    }

    /**
     * Picks the production address by default, with separate addresses for TEST and PRE; the
     * system property below overrides all three.
     */
    public final String getAuthUrl(EnvType envType) {
        // 正式环境
        String url = "https://app.auth.example/proxy/authorization";
        if (EnvType.TEST == envType) {
            // 测试环境
            url = "http://test10.auth.example/proxy/authorization";
        } else if (EnvType.PRE == envType) {
            // 灰度环境
            url = "http://test20.auth.example/proxy/authorization";
        }
        // The one server setting (Environment.SERVER_URL_PROPERTY) takes the place of every environment.
        String serverUrl = System.getProperty(Environment.SERVER_URL_PROPERTY);
        if (serverUrl != null) {
            // The property value is joined directly to the path, so it has to end with "/" to form
            // a valid address.
            url = serverUrl + "proxy/authorization";
        }
        return url;
    }

    public final String buildAuthUrl(Activity context) {
        final Uri uri = Uri.parse(getAuthUrl(SdkConfig.getInstance().getEnvType()));
        final Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("appKey", SdkConfig.getInstance().getAppKey());
        builder.appendQueryParameter("packageName", SdkConfig.getInstance().getPackageName());
        builder.appendQueryParameter("biz", SdkConfig.getInstance().getAppType());
        builder.appendQueryParameter("redirectUrl", URLEncoder.encode("mapp://authorization/result"));
        // Orientation is read from the activity's configuration at the moment the URL is built.
        builder.appendQueryParameter("orientation", getOrientation(context));
        return builder.build().toString();
    }

}
