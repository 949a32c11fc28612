/*
 * Keeps one process-wide set of account listeners and sends account-change and logout events to
 * them. checkMetaAppAccount asks the companion Meta app, through MetaAppLoginInvoker, whether the
 * signed-in user differs from the local one. When a change is reported, the sandbox account
 * manager re-validates it. On success, the stored account may be refreshed and every registered
 * listener receives the resulting UserInfo.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.callback.LoginListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ProcessKiller;
import com.meta.android.mpg.mix.util3.StringHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * AccountChangeNotifier
 */
public class AccountChangeNotifier {

    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to reach it.
     */
    private static final AccountChangeNotifier INSTANCE = new AccountChangeNotifier();


    public static AccountChangeNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * CopyOnWriteArraySet lets listeners be added or removed while a notify loop runs, because
     * iteration works on a snapshot. It also ignores a listener that is added twice.
     */
    private final Set<AccountChangedListener> listeners = new CopyOnWriteArraySet<>();

    private AccountChangeNotifier() {
    }

    /**
     * Refreshes the stored account only when the init config is enabled. Otherwise the account is
     * left as it is.
     */
    final void clearSessionIfNeeded() {
        if (SdkCore.getInstance().isInitConfigEnabled()) {
            AccountManager.getInstance().refreshAccount();
        }
    }


    /**
     * 检查meta应用的登录状态
     * @param activity
     */
    public void checkMetaAppAccount(final Activity activity) {
        // Runs only in the main process and only when the Meta app is installed. In any other case
        // nothing is sent and no listener is called.
        if (ProcessKiller.isMainProcess() && SdkLocator.getInstance().isMetaAppInstalled()) {
            // Passing false here sends refreshToken as false in the request broadcast.
            MetaAppLoginInvoker.start(/*needChangeUser=*/false, new LoginListener() {
                @Override
                public void onResult(boolean changed, String uuid, String session, String token) {
                    // An unchanged user, a failed sandbox check and an error from the Meta app are
                    // all ignored without notifying anyone.
                    if (changed) {
                        LoginManagerProvider.getAccountManager().onSandboxAccountChange(activity, new LoginResultCallback() {
                            @Override
                            public void loginSuccess(UserInfo userInfo) {
                                EventReporter.reportUserAuthorizeResult("账号切换校验成功");
                                // The refresh runs before the account is read for the notification
                                // on the next line.
                                clearSessionIfNeeded();
                                notifyAccountChanged(AccountManager.getInstance().getAccount().toUserInfo());
                            }

                            @Override
                            public void loginFail(int code, String message) {
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }


    public void addListener(AccountChangedListener listener) {
        LogUtils.d(StringHelper.convert(""));
        listeners.add(listener);
    }

    /**
     * Listeners are called synchronously on the caller's thread. An exception thrown by one
     * listener stops the loop, so later listeners are skipped.
     */
    public void notifyAccountChanged(UserInfo userInfo) {
        LogUtils.e("MetaAppAccountChangeImpl notifyChangeListener 账号变化了");
        for (AccountChangedListener listener : listeners) {
            listener.onAccountChanged(userInfo);
        }
    }

    public void notifyAccountLogout() {
        for (AccountChangedListener listener : listeners) {
            listener.onAccountLogout();
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(AccountChangedListener listener) {
        listeners.remove(listener);
    }
}
