/*
 * Entry point for authorization, used as one shared instance. Callers must call init first: it
 * checks the context and InitParams, hands them to SdkConfig, and sets a flag. authorize refuses
 * to run until that flag is set. It then checks the arguments and the state of the installed app,
 * and reports each failure through the AuthCallback as an AuthResp.fail with a negative code. When
 * every check passes, the callback is stored in AuthCallbackHolder and the request goes to
 * AuthManager.
 */
package com.meta.android.mpg.mix.api;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.metaapp.MetaAppChecker;
import com.meta.android.mpg.mix.auth.AuthManager;
import com.meta.android.mpg.mix.auth.AuthCallback;
import com.meta.android.mpg.mix.response.AppTypes;
import com.meta.android.mpg.mix.response.AuthCallbackHolder;
import com.meta.android.mpg.mix.response.SdkConfig;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.InitParams;

public class MetaOpenSdk {

    /**
     * Only a successful init sets this flag, and nothing clears it, so a later init that fails
     * still leaves authorize enabled.
     */
    private boolean initialized = false;
    private static MetaOpenSdk instance;

    private MetaOpenSdk() {
    }

    /**
     * The instance is created on the first call and returned on every later call, so every caller
     * shares one initialized flag.
     */
    public static MetaOpenSdk getInstance() {
        if (instance == null) {
            instance = new MetaOpenSdk();
        }
        return instance;
    }

    /**
     * Games must report SDK level one and other configurations level two, as read by
     * MetaAppChecker. This is only reached when the app is installed.
     */
    private boolean checkSdkVersion(Activity activity) {
        if (SdkConfig.getInstance().isGame()) {
            return MetaAppChecker.isSdkLevelOne(activity);
        } else {
            return MetaAppChecker.isSdkLevelTwo(activity);
        }
    }

    /**
     * With a null listener the failure is dropped without any report.
     */
    private void notifyFail(AuthCallback authListener, int err, String msg) {
        if (authListener != null) {
            authListener.onAuthResult(AuthResp.fail(err, msg));
        }
    }

    /**
     * The checks run in order: non-null arguments, a non-null appId, then a source accepted by
     * AppTypes.isValid. Any failure logs, returns false, and leaves both SdkConfig and the flag
     * untouched.
     */
    public boolean init(Context context, InitParams sdkConfig) {
        if (context == null || sdkConfig == null) {
            LogUtils.e("MetaOpenSdk", "context is null or sdkConfig is null");
            return false;
        }
        if (sdkConfig.getAppId() == null) {
            LogUtils.e("MetaOpenSdk", "appKey is null");
            return false;
        }
        if (!AppTypes.isValid(sdkConfig.getSource())) {
            LogUtils.e("MetaOpenSdk", "appType is not supported");
            return false;
        }
        // SdkConfig is filled before the flag is raised, so authorize never sees the flag set
        // while the config is missing.
        SdkConfig.getInstance().init(context, sdkConfig);
        initialized = true;
        return true;
    }

    public void authorize(final Activity activity, AuthReq authReq, AuthCallback authListener) {
        if (!initialized) {
            notifyFail(authListener, -100, "sdk没有初始化");
            return;
        }
        if (activity == null || authReq == null) {
            notifyFail(authListener, -1, "activity或者AuthReq为空.");
            return;
        }
        LogUtils.i("MetaOpenSdk", "authorize: " + authReq + ">>platform: " + MetaAppChecker.getSdkLevel(activity));
        // Checks run in order: -100, -1, -200, -300, then -400. Without the app installed and
        // without forceAppAuth, control reaches the web authorization page.
        if (authReq.forceAppAuth && !isInstalled(activity)) {
            notifyFail(authListener, -200, "未安装233乐园");
            return;
        }
        // isInstalled is queried again here and at the version check, so the app state is read up
        // to three times per call.
        if (isInstalled(activity) && !MetaAppChecker.isSignatureValid(activity)) {
            notifyFail(authListener, -300, "警告!非正版的233乐园");
            // Besides the -300 callback, the user also gets a dialog on the given activity.
            DialogHelper.showNonGenuineDialog(activity);
            return;
        }
        if (isInstalled(activity) && !checkSdkVersion(activity)) {
            // 如果安装了App，但是不支持SDK
            notifyFail(authListener, -400, "当前233乐园版本较低，请升级到最新版本");
            return;
        }
        // The callback is registered before auth starts, because AuthManager.auth receives only
        // the activity and the request.
        AuthCallbackHolder.getInstance().setCallback(authListener);
        AuthManager.getInstance().auth(activity, authReq);
    }

    /**
     * Public wrapper around MetaAppChecker, which authorize also uses for its install checks.
     */
    public boolean isInstalled(Context context) {
        return MetaAppChecker.isInstalled(context);
    }

}
