/*
 * Watches for the logged-in account changing in the host app and informs registered listeners.
 * checkAccountChange queries MetaAppLoginInvoker.start, and when the result reports a changed
 * account the new credentials are checked through AccountManager. On success the account is
 * refreshed and listeners get the UserInfo from AccountManager.getAccount(); locked accounts get a
 * dialog, other failures are only reported.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.callback.LoginListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.limit.AccountLimitDialogs;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.StringHelper;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountChangeManager {

    private static final AccountChangeManager INSTANCE = new AccountChangeManager();

    /**
     * Copy-on-write set: each notification iterates a snapshot, so a listener may remove itself
     * mid-loop, and registering the same listener twice keeps one entry.
     */
    private final Set<AccountChangedListener> listeners = new CopyOnWriteArraySet<>();

    private AccountChangeManager() {
    }

    public static AccountChangeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Refreshes only when SdkCore reports its init config as enabled; otherwise the cached account
     * stays as it is.
     */
    private void refreshAccountState() {
        if (SdkCore.getInstance().isInitConfigEnabled()) {
            AccountManager.getInstance().refreshAccount();
        }
    }

    private void verifyAccount(String userId, String sid, String token) {
        AccountManager.getInstance().checkAccountStatus(userId, sid, token, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                LogUtils.d("MetaAppAccountChangeImpl",
                        "account change check account status success", accountInfo);
                EventReporter.reportUserAuthorizeResult("账号切换校验成功");
                // 更新最近的玩家数据， 然后通知监听器
                refreshAccountState();
                // 通知上层
                notifyAccountChanged(AccountManager.getInstance().getAccount().toUserInfo());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtils.d("MetaAppAccountChangeImpl",
                        "account change check account status fail", errorMsg);
                // 校验失败
                if (AccountLimitDialogs.isLockedCode(errorCode)) {
                    LogUtils.d("MetaAppAccountChangeImpl", "当前状态: 账号被锁定了");
                    if (ActivityStack.getInstance().getCurrentActivity() != null) {
                        AccountLimitDialogs.showLockedDialog(ActivityStack.getInstance().getCurrentActivity(),
                                errorCode, errorMsg);
                    }
                } else {
                    EventReporter.reportUserAuthorizeResult("" + (errorMsg != null ? errorMsg : ""));
                }
            }
        });
    }

    /**
     * The check runs only when SdkLocator reports the host app installed and supported; onError
     * does nothing, so a failed query leaves the current account in place.
     */
    public void checkAccountChange(Activity activity) {
        boolean needCheck = SdkLocator.getInstance().isMetaAppInstalled()
                && SdkLocator.getInstance().isSupported();
        if (needCheck) {
            //检查用户是否切换，若切换则重新校验用户即可
            MetaAppLoginInvoker.start(false, new LoginListener() {
                @Override
                public void onResult(boolean isAccountChanged, String account, String session, String token) {
                    // An unchanged account triggers nothing; otherwise account, session and token
                    // go to verification.
                    if (isAccountChanged) {
                        verifyAccount(account, session, token);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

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
        LogUtils.d(StringHelper.convert(""));
        listeners.add(listener);
    }

    /**
     * 通知账号变更
     */
    public void notifyAccountChanged(UserInfo userInfo) {
        LogUtils.w("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        // Each listener is called synchronously on the caller's thread, in registration order.
        for (AccountChangedListener listener : listeners) {
            listener.onAccountChanged(userInfo);
        }
    }

    /**
     * 通知账号登出
     */
    public void notifyAccountLogout() {
        // Delivered the same way as notifyAccountChanged, without the log line.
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
