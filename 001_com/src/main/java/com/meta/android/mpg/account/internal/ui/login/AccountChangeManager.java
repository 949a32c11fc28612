/*
 * Singleton that asks the host app for the current account and notifies every registered
 * AccountChangedListener only when MetaAppLoginInvoker reports that the user changed.
 * refreshAccount starts the broadcast exchange, its callback feeds notifyAccountChanged, and
 * setEnabled can mute notifications without dropping listeners.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountChangeManager {
    private static final AccountChangeManager INSTANCE = new AccountChangeManager();

    /**
     * Copy-on-write set, so listeners may be added or removed while a notification loop iterates,
     * and a listener added twice is stored once.
     */
    private final Set<AccountChangedListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * When false, notifyAccountChanged only logs and returns: listeners stay registered but
     * receive nothing until it is set back to true.
     */
    private boolean enabled = true;

    private AccountChangeManager() {
    }

    public static AccountChangeManager getInstance() {
        return INSTANCE;
    }

    private void notifyAccountChanged(UserInfo userInfo) {
        if (!enabled) {
            Logger.info("MetaAppAccountChangeImpl 这里忽略了账号监听");
            return;
        }
        Logger.info("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        for (AccountChangedListener iAccountListener : listeners) {
            iAccountListener.onAccountChanged(userInfo);
        }
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 触发账号刷新
     */
    public void refreshAccount(Activity activity) {
        // Does nothing when MetaAppManager reports the host app unavailable. The failure callback
        // is empty, so listeners hear only about successful, changed logins.
        if (MetaAppManager.getInstance().isMetaAppAvailable()) {
            MetaAppLoginInvoker.invoke(activity, new LoginCallback() {
                @Override
                public void onLoginResult(boolean didChanged, String uid, String cpsid, String cpusername, String cpuiconurl) {
                    if (didChanged) {
                        //只有变化了，才通知
                        notifyAccountChanged(new UserInfo(uid, cpsid, cpusername, cpuiconurl));
                    }
                }

                @Override
                public void onLoginFail(int errorCode, String reason) {
                }
            });
        }
    }

    public void addListener(AccountChangedListener accountChangedListener) {
        Logger.info("MetaAppAccountChangeImpl 使用 注册监听 监听账号变化");
        listeners.add(accountChangedListener);
    }

    public void removeListener(AccountChangedListener accountChangedListener) {
        listeners.remove(accountChangedListener);
    }
}
