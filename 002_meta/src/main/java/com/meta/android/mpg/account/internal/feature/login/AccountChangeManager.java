package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.analytics.DebugLog;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.config.GameConfig;
import com.meta.android.mpg.mix.error.AccountErrorHelper;
import com.meta.android.mpg.mix.feature.FeatureSwitch;
import com.meta.android.mpg.mix.lifecycle.ActivityHolder;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util.ConsoleLogger;
import com.meta.android.mpg.mix.util.LogTag;
import com.meta.android.mpg.mix.util.LoginStatus;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountChangeManager {

    private static final AccountChangeManager INSTANCE = new AccountChangeManager();

    private final Set<AccountChangedListener> listeners = new CopyOnWriteArraySet<>();

    private AccountChangeManager() {
    }

    public static AccountChangeManager getInstance() {
        return INSTANCE;
    }

    private void refreshAccountState() {
        if (GameConfig.getInstance().getGameInfo().needClearSession()) {
            SessionManager.getInstance().refreshSession(null);
        }
    }

    private void verifyAccount(String userId, String sid, String token) {
        SessionManager.getInstance().verifyAccount(userId, sid, token, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                ConsoleLogger.d("MetaAppAccountChangeImpl",
                        "account change check account status success", accountInfo);
                DebugLog.showToast("账号切换校验成功");
                // 更新最近的玩家数据， 然后通知监听器
                refreshAccountState();
                // 通知上层
                notifyAccountChanged(SessionManager.getInstance().getSessionUser().getUserInfo());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ConsoleLogger.d("MetaAppAccountChangeImpl",
                        "account change check account status fail", errorMsg);
                // 校验失败
                if (AccountErrorHelper.isAccountLocked(errorCode)) {
                    ConsoleLogger.d("MetaAppAccountChangeImpl", "当前状态: 账号被锁定了");
                    if (ActivityHolder.getInstance().getTopActivity() != null) {
                        AccountErrorHelper.showLockDialog(ActivityHolder.getInstance().getTopActivity(),
                                errorCode, errorMsg, null);
                    }
                } else {
                    DebugLog.showToast("" + (errorMsg != null ? errorMsg : ""));
                }
            }
        });
    }

    public void checkAccountChange(Activity activity) {
        boolean needCheck = LoginStatus.isMetaAppInstalled()
                && FeatureSwitch.getInstance().isMetaAppLoginEnabled();
        if (needCheck) {
            //检查用户是否切换，若切换则重新校验用户即可
            MetaAppLoginInvoker.login(false, new LoginCallback() {
                @Override
                public void onLoginResult(boolean isAccountChanged, String account, String session, String token) {
                    if (isAccountChanged) {
                        verifyAccount(account, session, token);
                    }
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * 添加监听
     *
     * @param listener 监听器
     */
    public void addListener(AccountChangedListener listener) {
        ConsoleLogger.d(LogTag.format(""));
        listeners.add(listener);
    }

    /**
     * 通知账号变更
     */
    public void notifyAccountChanged(UserInfo userInfo) {
        ConsoleLogger.w("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        for (AccountChangedListener listener : listeners) {
            listener.onAccountChanged(userInfo);
        }
    }

    /**
     * 通知账号登出
     */
    public void notifyAccountLogout() {
        for (AccountChangedListener listener : listeners) {
            listener.onAccountLogout();
        }
    }

    /**
     * 移除监听
     *
     * @param listener 监听器
     */
    public void removeListener(AccountChangedListener listener) {
        listeners.remove(listener);
    }
}
