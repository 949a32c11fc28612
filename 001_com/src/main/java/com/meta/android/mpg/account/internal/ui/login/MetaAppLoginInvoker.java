/*
 * Requests the logged-in user from the host app over broadcasts and caches the answer. register
 * listens for a response action built from the package name and then sends the matching request
 * action. onReceive reads four string extras and fails the callback if any is empty; otherwise it
 * compares the uid with the cached one, stores the new user and reports whether it changed. The
 * receiver unregisters itself after the first matching response.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.meta.android.mpg.account.callback.LoginCallback;
import com.meta.android.mpg.account.constants.MetaAccountResult;
import com.meta.android.mpg.common.util.IntentExtras;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.ReceiverCompat;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.analytics.UserEvents;

public final class MetaAppLoginInvoker extends BroadcastReceiver {
    private final String requestAction;
    private final String responseAction;
    private final Activity activity;
    private final LoginCallback callback;

    MetaAppLoginInvoker(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Both actions are derived from the activity's package name, so the constructor needs a
        // non-null activity. For package com.example.game the request action is
        // com.example.game_META_LOGIN_REQ.
        this.requestAction = activity.getPackageName() + "_META_LOGIN_REQ";
        this.responseAction = activity.getPackageName() + "_META_LOGIN_RESP";
    }

    public static void invoke(Activity activity, final LoginCallback callback) {
        // Forwards both results unchanged to the caller's callback, which is called without a null
        // check and so must be non-null.
        MetaAppLoginInvoker invoker = new MetaAppLoginInvoker(activity, new LoginCallback() {
            @Override
            public void onLoginResult(boolean didChanged, String cpuid, String cpsid, String cpusername, String cpuiconurl) {
                callback.onLoginResult(didChanged, cpuid, cpsid, cpusername, cpuiconurl);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                callback.onLoginFail(code, msg);
            }
        });
        invoker.register();
        Logger.debug("MetaAppLoginInvoker call meta app login");
    }

    void register() {
        if (activity != null) {
            // The receiver is registered before the request is broadcast, so an immediate reply is
            // not missed. It is exported so a broadcast sent by another app can reach it.
            ReceiverCompat.registerReceiver(activity, this, new IntentFilter(responseAction), Context.RECEIVER_EXPORTED);
            activity.sendBroadcast(new Intent(requestAction));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("MetaAppLoginInvoker onReceive", action, intent);
        // Intents with any other action are ignored and leave the receiver registered.
        if (responseAction.equals(action)) {
            String cpuid = IntentExtras.getString(intent, "extra_cpuid", "");
            String cpsid = IntentExtras.getString(intent, "extra_cpsid", "");
            String cpusername = IntentExtras.getString(intent, "extra_username", "");
            String cpuiconurl = IntentExtras.getString(intent, "extra_usericon", "");
            // Missing extras default to empty strings, so an absent field and an empty one both
            // take the failure path.
            if (StringUtils.isAnyEmpty(cpuid, cpsid, cpusername, cpuiconurl)) {
                Logger.debug("MetaAppLoginInvoker onReceive get null");
                if (callback != null) {
                    callback.onLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_META_APP, "login fail by metaApp");
                }
            } else {
                boolean didChanged = checkUserChanged(cpuid, cpsid, cpusername, cpuiconurl);
                Logger.debug("MetaAppLoginInvoker onReceive get user", cpuid, cpsid, cpusername, cpuiconurl, didChanged);
                if (callback != null) {
                    callback.onLoginResult(didChanged, cpuid, cpsid, cpusername, cpuiconurl);
                }
            }
            // Unregisters after both success and failure, so each invoker handles exactly one
            // matching response.
            activity.unregisterReceiver(this);
        }
    }

    private boolean checkUserChanged(String uid, String cpsid, String cpusername, String cpuiconurl) {
        String cachedUid = UserInfoStore.getInstance().getUserInfo().uid;
        boolean isDidChanged = false;
        // A change is reported only when a uid was already cached and differs. A first login with
        // nothing cached returns false; cached "a" with new "b" reports the switch and returns
        // true.
        if (!TextUtils.isEmpty(cachedUid) && !TextUtils.equals(cachedUid, uid)) {
            Logger.debug("LoginReceiver onReceive get user changed", cachedUid, uid);
            UserEvents.reportUserChanged(cachedUid, uid);
            isDidChanged = true;
        }

        // 保存账号信息
        UserInfoStore.getInstance().setUserInfo(uid, cpsid, cpusername, cpuiconurl);
        return isDidChanged;
    }
}
