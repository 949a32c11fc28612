/*
 * Performs a login handshake with the host app over broadcasts named after this app's package. A
 * fresh receiver registers for the response action, then broadcasts a request with the app key,
 * game id, SDK version code and refresh flag. On the response it stores the login mode, compares
 * the returned user id with the session user, and passes the callback a session id or a token by
 * mode, failing when either value is empty.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.meta.android.mpg.mix.analytics.DebugLog;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.config.GameConfig;
import com.meta.android.mpg.mix.mode.LoginModeManager;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util.AppContext;
import com.meta.android.mpg.mix.util.ConsoleLogger;
import com.meta.android.mpg.mix.util.IntentUtils;
import com.meta.android.mpg.mix.util.ReceiverUtils;
import com.meta.android.mpg.mix.util.SdkVersion;
import com.meta.android.mpg.mix.util.StringUtils;

public final class MetaAppLoginInvoker extends BroadcastReceiver {
    private final LoginCallback callback;

    private final String reqAction;
    private final String respAction;

    MetaAppLoginInvoker(LoginCallback callback) {
        this.callback = callback;
        // Example: package com.example.game gives com.example.game_META_LOGIN_REQ and
        // com.example.game_META_LOGIN_RESP.
        reqAction = AppContext.getContext().getPackageName() + "_META_LOGIN_REQ";
        respAction = AppContext.getContext().getPackageName() + "_META_LOGIN_RESP";
    }

    /**
     * 发起登录
     */
    public static void login(boolean refreshToken, LoginCallback callback) {
        // The new invoker lives on only as the registered receiver until its response arrives.
        new MetaAppLoginInvoker(new LoginCallback() {
            @Override
            public void onLoginResult(boolean isAccountChanged, String account, String session, String token) {
                callback.onLoginResult(isAccountChanged, account, session, token);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                callback.onLoginFailed(errorCode, errorMsg);
            }
        }).sendLoginRequest(refreshToken);
        ConsoleLogger.d("MetaAppLoginInvoker call meta app login");
    }

    /**
     * A change needs a stored user id that differs: stored empty with new abc gives false, stored
     * abc with new xyz gives true.
     */
    private boolean checkUserChanged(String newUser) {
        boolean userChanged = false;
        final String oldUser = SessionManager.getInstance().getSessionUser().userId;
        if (!TextUtils.isEmpty(oldUser) && !TextUtils.equals(oldUser, newUser)) {
            // 登录用户发生变化
            ConsoleLogger.d("LoginReceiver onReceive get user changed", oldUser, newUser);
            DebugLog.recordAccountSwitch(oldUser, newUser);
            userChanged = true;
        }
        return userChanged;
    }

    /**
     * Session mode passes the session id in the session slot and a null token.
     */
    private void onSessionResult(boolean userChanged, String cpuId, String cpsId) {
        if (StringUtils.isAnyEmpty(cpuId, cpsId)) {
            ConsoleLogger.d("MetaAppLoginInvoker onReceive get null");
            notifyLoginFailed("uuid or sid is empty");
        } else {
            ConsoleLogger.d("MetaAppLoginInvoker onReceive get user", cpuId, userChanged);
            if (callback != null) {
                callback.onLoginResult(userChanged, cpuId, cpsId, null);
            }
        }
    }

    /**
     * Token mode: the cpsId parameter holds the token here, passed in the token slot with a null
     * session.
     */
    private void onTokenResult(boolean userChanged, String cpuId, String cpsId) {
        if (StringUtils.isAnyEmpty(cpuId, cpsId)) {
            ConsoleLogger.d("MetaAppLoginInvoker onReceive get null");
            notifyLoginFailed("uuid or token is empty");
        } else {
            ConsoleLogger.d("MetaAppLoginInvoker onReceive get user", cpuId, userChanged);
            if (callback != null) {
                callback.onLoginResult(userChanged, cpuId, null, cpsId);
            }
        }
    }

    private void notifyLoginFailed(String errorMsg) {
        if (callback != null) {
            // Every handshake failure uses code 13 with the reason appended to a fixed prefix.
            callback.onLoginFailed(13, "login fail by metaApp:" + errorMsg);
        }
    }

    @SuppressLint("WrongConstant")
    void sendLoginRequest(boolean refreshToken) {
        // Without a context nothing is registered or sent, so the callback never fires.
        if (AppContext.getContext() != null) {
            // Registration comes before the broadcast so a prompt response is not missed.
            ReceiverUtils.registerReceiver(AppContext.getContext(), this, new IntentFilter(respAction), 2);

            Intent reqIntent = new Intent(this.reqAction);
            reqIntent.putExtra("appKey", GameConfig.getInstance().getAppKey());
            reqIntent.putExtra("gameId", GameConfig.getInstance().getGameInfo().gameId);
            reqIntent.putExtra("sdkVersionCode", SdkVersion.getVersionCode());
            reqIntent.putExtra("refreshToken", refreshToken);
            AppContext.getContext().sendBroadcast(reqIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        ConsoleLogger.d("MetaAppLoginInvoker onReceive", action, intent);
        // Intents with other actions are ignored and leave the receiver registered.
        if (respAction.equals(action)) {
            String cpuId = IntentUtils.getString(intent, "extra_cpuid", "");
            String cpsId = IntentUtils.getString(intent, "extra_cpsid", "");
            String userName = IntentUtils.getString(intent, "extra_username", "");
            String apiMode = IntentUtils.getString(intent, "extra_api_mode", "");
            String token = IntentUtils.getString(intent, "extra_game_token", "");

            ConsoleLogger.d("MetaAppLoginInvoker onReceive get user", cpuId, userName, apiMode);
            // An empty mode keeps the stored login mode, yet still selects session handling below,
            // since only the exact string token picks token mode.
            if (!StringUtils.isEmpty(apiMode)) {
                LoginModeManager.getInstance().setLoginMode(apiMode);
            }

            boolean userChanged = checkUserChanged(cpuId);

            if ("token".equals(apiMode)) {
                // token 模式，取值时需取 token 值
                ConsoleLogger.i("Token Mode");
                onTokenResult(userChanged, cpuId, token);
            } else {
                // session 模式，取 sid 值
                ConsoleLogger.i("Session Mode");
                onSessionResult(userChanged, cpuId, cpsId);
            }

            // Unregisters only after the callback has run; an exception here, such as from a
            // second unregister, is swallowed.
            try {
                AppContext.getContext().unregisterReceiver(this);
            } catch (Exception ignore) {
            }
        }
    }
}
