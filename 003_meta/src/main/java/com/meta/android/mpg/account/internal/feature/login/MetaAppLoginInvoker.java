/*
 * Asks the companion Meta app for its current login over broadcasts and turns the reply into a
 * LoginListener callback. start builds an invoker and registers it for a response action derived
 * from this app's package name. It then broadcasts a request carrying the app key, game ID, SDK
 * version code and a refresh flag. On the reply, onReceive applies any apiMode to the SDK config
 * and decides whether the user changed. It then reports a token or a session result depending on
 * apiMode, records the received uuid and unregisters itself.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.IntentExtraUtil;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ReceiverCompat;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;

/**
 * Meta App login invoker.
 */
public final class MetaAppLoginInvoker extends BroadcastReceiver {

    /**
     * Null-checked before every callback, although start always supplies a non-null wrapper.
     */
    private final com.meta.android.mpg.mix.callback.LoginListener listener;
    private final String responseAction;
    private final String requestAction;

    MetaAppLoginInvoker(com.meta.android.mpg.mix.callback.LoginListener listener) {
        this.listener = listener;
        // Both actions are prefixed with the package name. For example, com.example.game gives
        // com.example.game_META_LOGIN_REQ and com.example.game_META_LOGIN_RESP, so the filter
        // matches only replies meant for this app.
        this.requestAction = AppContext.getContext().getPackageName() + "_META_LOGIN_REQ";
        this.responseAction = AppContext.getContext().getPackageName() + "_META_LOGIN_RESP";
    }

    /**
     * 依赖meta-app的登录能力
     */
    public static void start(boolean needChangeUser, final com.meta.android.mpg.mix.callback.LoginListener listener) {
        // The wrapper forwards both callbacks unchanged. Its first argument carries the
        // user-changed flag computed in onReceive.
        MetaAppLoginInvoker invoker = new MetaAppLoginInvoker(new com.meta.android.mpg.mix.callback.LoginListener() {
            @Override
            public void onResult(boolean firstTime, String uuid, String sid, String token) {
                listener.onResult(firstTime, uuid, sid, token);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
        ((MetaAppLoginInvoker) invoker).sendLoginRequest(needChangeUser);
        LogUtils.d("MetaAppLoginInvoker call meta app login");
    }

    /**
     * Example: stored uuid "a", game uuid null and received "b" gives true. Stored uuid empty,
     * game uuid "a" and received "a" gives false. Stored uuid empty with a null game uuid always
     * gives false.
     */
    private boolean checkUserChanged(String uuid) {
        com.meta.android.mpg.account.internal.data.model.AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        String gameUuid = AccountManager.getInstance().getGameUuid();
        String oldUuid = accountInfo.uuid;
        //任一已有uuid与新uuid不同即视为用户变化
        boolean userChanged = false;
        boolean isEmpty = TextUtils.isEmpty(oldUuid);
        // An empty stored uuid cannot signal a change on its own.
        if (!isEmpty && !TextUtils.equals(oldUuid, uuid)) {
            userChanged = true;
        }
        // The game uuid is consulted only when the stored uuid has not already shown a change. A
        // null game uuid is skipped.
        if (!userChanged && gameUuid != null) {
            userChanged = !TextUtils.equals(gameUuid, uuid);
        }
        if (userChanged) {
            LogUtils.d("LoginReceiver onReceive get user changed", oldUuid, uuid);
            EventReporter.reportUserChanged(oldUuid, uuid);
        }

        return userChanged;
    }

    private void notifySessionResult(boolean userChanged, String uuid, String session) {
        // Session mode needs both uuid and session to be non-empty; otherwise error 13 is sent
        // instead of a result. On success the token argument is null.
        if (StringUtils.isAnyEmpty(uuid, session)) {
            LogUtils.d("MetaAppLoginInvoker onReceive get null");
            notifyLoginFail("uuid or sid is empty");
        } else {
            LogUtils.d("MetaAppLoginInvoker onReceive get user", uuid, userChanged);
            if (listener != null) {
                listener.onResult(userChanged, uuid, session, null);
            }
        }
    }

    private void notifyTokenResult(boolean userChanged, String uuid, String token) {
        // Token mode needs both uuid and token to be non-empty; otherwise error 13 is sent. On
        // success the session argument is null.
        if (StringUtils.isAnyEmpty(uuid, token)) {
            LogUtils.d("MetaAppLoginInvoker onReceive get null");
            notifyLoginFail("uuid or token is empty");
        } else {
            LogUtils.d("MetaAppLoginInvoker onReceive get user", uuid, userChanged);
            if (listener != null) {
                listener.onResult(userChanged, uuid, null, token);
            }
        }
    }

    private void notifyLoginFail(String message) {
        if (listener != null) {
            // Every failure uses code 13, with the reason appended after the fixed prefix.
            listener.onError(13, "login fail by metaApp:" + message);
        }
    }

    @SuppressLint("WrongConstant")
    void sendLoginRequest(boolean needChangeUser) {
        if (AppContext.getContext() != null) {
            // The receiver is registered before the request is broadcast, so it is already
            // listening when the reply arrives.
            ReceiverCompat.registerReceiver(AppContext.getContext(),this, new IntentFilter(responseAction), 2);
            Intent intent = new Intent(requestAction);
            intent.putExtra("appKey", SdkCore.getInstance().getAppKey());
            intent.putExtra("gameId", SdkCore.getInstance().getInitConfig().gameId);
            intent.putExtra("sdkVersionCode", VersionInfo.getVersionCode());
            // refreshToken carries the needChangeUser argument as given.
            intent.putExtra("refreshToken", needChangeUser);
            AppContext.getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A null intent is ignored and the receiver stays registered.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        LogUtils.d("MetaAppLoginInvoker onReceive", action, intent);
        // Other actions are ignored and leave the receiver registered. Only a matching reply ends
        // the exchange.
        if (responseAction.equals(action)) {
            // Extras are read with an empty-string default, so a missing uuid fails the isAnyEmpty
            // checks in both result paths.
            String uuid = IntentExtraUtil.getStringExtra(intent, "extra_cpuid", "");
            String session = IntentExtraUtil.getStringExtra(intent, "extra_cpsid", "");
            String userName = IntentExtraUtil.getStringExtra(intent, "extra_username", "");
            String apiMode = IntentExtraUtil.getStringExtra(intent, "extra_api_mode", "");
            String token = IntentExtraUtil.getStringExtra(intent, "extra_game_token", "");
            LogUtils.d("MetaAppLoginInvoker onReceive get user", uuid, userName, apiMode);

            //在meta-app 中获取到apiMode
            if (!StringUtils.isEmpty(apiMode)) {
                // Only a non-empty apiMode replaces the access token setting, so a reply without
                // one keeps the earlier value.
                SdkConfig.getInstance().setAccessToken(apiMode);
            }
            //先判断用户是否变化
            boolean userChanged = checkUserChanged(uuid);
            // Only the exact string "token" selects token mode. An empty or any other apiMode
            // falls back to session mode.
            if ("token".equals(apiMode)){
                LogUtils.i("Token Mode");
                notifyTokenResult(userChanged, uuid, token);
            }else {
                LogUtils.i("Session Mode");
                notifySessionResult(userChanged, uuid, session);
            }
            //记录本次收到的uuid
            AccountManager.getInstance().onUuidReceived(uuid);

            try {
                // Unregistering makes each invoker handle a single reply. Any exception, such as
                // the one thrown for a receiver that is no longer registered, is swallowed.
                AppContext.getContext().unregisterReceiver(this);
            } catch (Exception ignored) {
            }
        }
    }
}
