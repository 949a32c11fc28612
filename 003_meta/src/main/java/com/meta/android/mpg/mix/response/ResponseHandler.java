/*
 * Validates an Intent returned by the host app and routes it to a CommandHandler chosen by its
 * command type. handle rejects a missing callback or missing extras, runs checkArgs over the
 * extras, then looks up the handler registered for meta_command_type. Only type 1, mapped to
 * AuthResponseHandler in the constructor, is registered.
 */
package com.meta.android.mpg.mix.response;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meta.android.mpg.mix.auth.AuthResponseHandler;
import com.meta.android.mpg.mix.support.BundleUtils;
import com.meta.android.mpg.mix.support.Checksum;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.support.SessionManager;

import java.util.HashMap;
import java.util.Map;

public final class ResponseHandler {

    private static final String TAG = "ResponseHandler";

    public Map<Integer, CommandHandler> handlers = new HashMap<>();
    public static ResponseHandler instance;

    public ResponseHandler() {
        handlers.put(1, new AuthResponseHandler());
    }

    public static ResponseHandler getInstance() {
        if (instance == null) {
            instance = new ResponseHandler();
        }
        return instance;
    }

    /**
     * 解析宿主App的返回
     *
     * @param intent   宿主App回传的intent
     * @param callback 前端结果回调
     */
    public void handle(Intent intent, ResultCallback callback) {

        // With no callback there is nowhere to report errors, so the call only logs and returns.
        if (callback == null) {
            LogUtils.e(TAG, "handler is null!");
            return;
        }
        if (intent == null || intent.getExtras() == null) {
            LogUtils.e(TAG, "intent is null!");
            callback.onError(1, "intent is null!");
            return;
        }
        Bundle args = intent.getExtras();
        if (!checkArgs(args)) {
            callback.onError(2, "checkArgs failed");
            return;
        }
        int type = BundleUtils.getInt(args, "meta_command_type", -1);
        // A type with no registered handler, including the default -1 when the key is absent, is
        // ignored without calling the callback.
        if (handlers.containsKey(type)) {
            CommandHandler commandHandler = handlers.get(type);
            commandHandler.handle(type, args, callback);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the version must equal 10100, the
     * caller package must match this app's package, the session id and app key must match the
     * current ones, and the checksum must verify against one computed from the same four values.
     */
    public final boolean checkArgs(Bundle bundle) {
        int sdkVersionCode = BundleUtils.getInt(bundle, "meta_req_sdk_version", 0);
        String callerPackageName = BundleUtils.getString(bundle, "meta_req_caller_package");
        String appKey = BundleUtils.getString(bundle, "meta_req_app_key");
        String sessionId = BundleUtils.getString(bundle, "meta_req_sessionId");
        byte[] checkSum = BundleUtils.getByteArray(bundle, "meta_req_checksum");

        if (sdkVersionCode != 10100) {
            LogUtils.e(TAG, "verioncode = " + sdkVersionCode + " is invalid");
            return false;
        }

        String currentPackageName = SdkConfig.getInstance().getPackageName();
        // When the package name is unknown because SdkConfig has no context, the package check is
        // skipped.
        if (currentPackageName != null && !currentPackageName.equals(callerPackageName)) {
            LogUtils.e(TAG, "package is invalid");
            return false;
        }

        if (!SessionManager.getSessionId().equals(sessionId)) {
            LogUtils.e(TAG, "Session is invalid");
            return false;
        }

        if (TextUtils.isEmpty(appKey) || !appKey.equals(SdkConfig.getInstance().getAppKey())) {
            LogUtils.e(TAG, "AppKey is invalid");
            return false;
        }

        if (!Checksum.verify(checkSum, Checksum.compute(sdkVersionCode,
                callerPackageName, appKey, sessionId))) {
            LogUtils.e(TAG, "check sum fail.");
            return false;
        }
        return true;
    }
}
