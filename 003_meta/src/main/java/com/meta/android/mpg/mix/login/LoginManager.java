/*
 * Singleton login service that debounces login calls, checks that initialization finished, then
 * runs a chain of login steps whose first step depends on the real-name switch. It keeps one
 * pending caller callback, which notifyLoginSuccess or notifyLoginFail answers at most once and
 * then clears. Before each chain it registers a foreground listener that re-checks the account
 * whenever the app returns, and it removes that listener again if the chain fails. On success it
 * starts the post-login services. logout stops them, and switchAccount logs out before logging in
 * again, reporting the result with its reason code.
 */
package com.meta.android.mpg.mix.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.feature.login.AccountChangeNotifier;
import com.meta.android.mpg.account.internal.feature.realname.LoginRealNameManager;
import com.meta.android.mpg.account.internal.feature.realname.RealNameDialogManager;
import com.meta.android.mpg.account.internal.feature.realname.RealNameReceiver;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.account.AccountManager.LoginService;
import com.meta.android.mpg.mix.hostinvoke.SdkInvoker;
import com.meta.android.mpg.mix.dialog.WelcomeBackDialog;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.limit.AccountLimitDialogs;
import com.meta.android.mpg.mix.limit.AgeLimitDialogs;
import com.meta.android.mpg.mix.loginflow.CachedLoginHandler;
import com.meta.android.mpg.mix.loginflow.LoginEntryHandler;
import com.meta.android.mpg.mix.loginflow.LoginRequest;
import com.meta.android.mpg.mix.loginflow.LoginStep;
import com.meta.android.mpg.mix.loginflow.LoginSuccessHandler;
import com.meta.android.mpg.mix.loginflow.RealNameGuard;
import com.meta.android.mpg.mix.loginflow.RealNameStep;
import com.meta.android.mpg.mix.loginflow.ReloginController;
import com.meta.android.mpg.mix.panel.RemindManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.user.DeviceReporter;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.tracking.PlayTimeTracker;
import com.meta.android.mpg.mix.tracking.StateReporter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.Debouncer;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ProcessKiller;
import com.meta.android.mpg.mix.util3.ThreadUtil;

public final class LoginManager implements LoginService {

    /**
     * The JVM builds INSTANCE once, the first time getInstance touches this holder class.
     */
    private static class InstanceHolder {
        public static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Callback of the caller whose login is waiting for an answer; it is set inside the debounced
     * action and cleared after one success or failure. switchAccount reads a non-null value as a
     * login still in progress.
     */
    private LoginResultCallback pendingCallback;
    private final Debouncer debouncer = new Debouncer(250L);

    private final AppForegroundMonitor.ForegroundListener lifecycleListener =
            new AppForegroundMonitor.ForegroundListener() {
                @Override
                public void onForeground() {
                    if (ProcessKiller.isMainProcess()) {
                        ThreadUtil.runOnMainThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the activity that is current when the app returns
                                        // to the foreground, not the one used to log in.
                                        Activity currentActivity =
                                                ActivityStack.getInstance().getCurrentActivity();
                                        AccountChangeNotifier.getInstance()
                                                .checkMetaAppAccount(currentActivity);
                                    }
                                });
                    }
                }

                // Nothing happens on background. After a successful login the listener stays
                // registered, since only the failure path removes it.
                @Override
                public void onBackground() {}
            };

    /**
     * Goes through the public login, so a switch is still debounced and checked for
     * initialization.
     */
    private void doLogin(Activity activity, boolean newLogin, LoginResultCallback loginCallback) {
        login(activity, newLogin, loginCallback);
    }

    private void notifyLoginSuccess(UserInfo accountInfo) {
        if (pendingCallback != null) {
            pendingCallback.loginSuccess(accountInfo);
            pendingCallback = null;
        }
    }

    private void startLogin(Activity activity, boolean isNewLogin) {
        // Checked again because switchAccount can call startLogin directly, skipping login's own
        // check. Codes 6 and 5 go only to the pending callback.
        if (!SdkProvider.getInstance().isInitialized()) {
            notifyLoginFail(6, "initialization fail");
            return;
        }

        if (activity == null) {
            notifyLoginFail(5, "activity is null");
            return;
        }

        // Removing before adding keeps repeated logins from registering the listener twice.
        AppForegroundMonitor.getInstance().removeListener(lifecycleListener);
        AppForegroundMonitor.getInstance().addListener(lifecycleListener);

        runLoginChain(
                activity,
                isNewLogin,
                new LoginResultCallback() {
                    @Override
                    public void loginSuccess(UserInfo accountInfo) {
                        // Post-login work runs in this order, and the caller is answered only
                        // after all of it returns. An exception here would skip
                        // notifyLoginSuccess.
                        updateUserInfoIfNeeded();
                        StateReporter.getInstance().reportUserState();
                        PlayTimeTracker.getInstance().enableTracking();
                        DeviceReporter.getInstance().upload();

                        WelcomeBackDialog.show(activity);

                        RemindManager.getInstance().start();

                        FloatingBallManager.getInstance().init(activity);

                        // Start real-name authentication broadcast receiver if enabled
                        if (SdkLocator.getInstance().isRealNameEnabled()) {
                            RealNameReceiver.register(AppContext.getContext(), null);
                        }

                        // For a switch, the pending callback is the wrapper built in
                        // switchAccount, which reports the switch result and then forwards it to
                        // the caller.
                        notifyLoginSuccess(accountInfo);

                        // Runs after the caller has already heard of the success.
                        SdkInvoker.checkLoadNewCloudSave();
                    }

                    @Override
                    public void loginFail(int errorCode, String errorMsg) {
                        // A failed chain undoes the foreground listener before the caller is told.
                        AppForegroundMonitor.getInstance().removeListener(lifecycleListener);
                        EventReporter.reportLoginFailed("2", errorCode, errorMsg);
                        notifyLoginFail(errorCode, errorMsg);
                    }
                });
    }

    private void updateUserInfoIfNeeded() {
        // The account is refreshed only when SdkLocator's isEnabled switch is on.
        if (SdkLocator.getInstance().isEnabled()) {
            AccountManager.getInstance().refreshAccount();
        }
    }

    /**
     * Closes any open login, limit, age-limit and real-name dialogs; it is called before a sandbox
     * account change logs in again.
     */
    private void initLoginModules() {
        DialogHelper.dismissAll();
        AccountLimitDialogs.dismissLimitDialogs();
        AgeLimitDialogs.dismissAgeLimitDialog();
        LoginRealNameManager.getInstance().dismiss();
        RealNameDialogManager.getInstance().dismiss();
    }

    @Override
    public void login(Activity activity, boolean isNewLogin, LoginResultCallback loginCallback) {
        // This early failure goes straight to the given callback, without the debouncer and
        // without touching pendingCallback.
        if (!SdkProvider.getInstance().isInitialized()) {
            if (loginCallback != null) {
                loginCallback.loginFail(6, "initialization fail");
            }
            return;
        }

        // pendingCallback is replaced only when the debouncer runs the first action. The second
        // action, for a rejected call, only logs and never calls the callback it gets.
        debouncer.debounce(
                () -> {
                    pendingCallback = loginCallback;
                    startLogin(activity, isNewLogin);
                },
                (callback, reason) -> {
                    if (callback != null) {
                        LogUtils.i("login multiple click reason:" + reason);
                    }
                },
                "login", loginCallback);
    }

    @Override
    public void notifyLoginFail(int errorCode, String errorMsg) {
        // Without a pending callback the failure is dropped. The callback is cleared so a caller
        // hears at most one result.
        if (pendingCallback != null) {
            pendingCallback.loginFail(errorCode, errorMsg);
            pendingCallback = null;
        }
    }

    /**
     * Builds a new chain on each call. ReloginController leads when real-name is on and
     * CachedLoginHandler when it is off, and either way LoginSuccessHandler, LoginEntryHandler,
     * RealNameGuard and RealNameStep follow in that order.
     */
    public void runLoginChain(Activity activity, boolean isNewLogin, LoginResultCallback loginCallback) {
        LoginRequest loginRequest = new LoginRequest(activity, null, isNewLogin);
        LoginStep.Chain chain = new LoginStep.Chain();

        // Initialize steps based on real-name switch
        if (SdkLocator.getInstance().isRealNameEnabled()) {
            chain.add(new ReloginController());
        } else {
            chain.add(new CachedLoginHandler());
        }
        chain.add(new LoginSuccessHandler());
        chain.add(new LoginEntryHandler())
                .add(new RealNameGuard())
                .add(new RealNameStep());

        chain.build().start(loginRequest, loginCallback);
    }

    @Override
    public void addAccountListener(AccountChangedListener listener) {
        // Listeners live in AccountChangeNotifier, which logout(true) also uses to announce the
        // logout.
        AccountChangeNotifier.getInstance().addListener(listener);
    }

    @Override
    public void removeAccountListener(AccountChangedListener listener) {
        AccountChangeNotifier.getInstance().removeListener(listener);
    }

    /**
     * Account listeners are told of the logout only when isNotify is true; switchAccount passes
     * false.
     */
    @Override
    public void logout(boolean isNotify) {
        PlayTimeTracker.getInstance().pause();

        AccountManager.getInstance().logout();

        RemindManager.getInstance().cancel();

        EventCenter.getInstance().send(1005);

        FloatBallController.getInstance().release();

        if (isNotify) {
            AccountChangeNotifier.getInstance().notifyAccountLogout();
        }
    }

    /**
     * The 4-argument login is a switch of account: isLogin is the switch reason that is reported.
     */
    @Override
    public void login(Activity activity, int loginWay, boolean visible, LoginResultCallback callback) {
        // loginWay becomes switchAccount's reason code and visible becomes its isNewLogin flag, so
        // this overload always logs out first.
        switchAccount(activity, loginWay, visible, callback);
    }

    @Override
    public void login(Activity activity, LoginResultCallback callback) {
        // Shorthand for a login with isNewLogin false.
        login(activity, false, callback);
    }

    /**
     * Posts the event to EventCenter, with the data when there is any.
     */
    @Override
    public void notifyEvent(int eventType, String data) {
        if (data == null) {
            EventCenter.getInstance().send(eventType);
        } else {
            EventCenter.getInstance().send(eventType, data);
        }
    }

    /**
     * The SDK has no push channel to bind an alias to, so the request is only logged.
     */
    @Override
    public void syncPushAlias(boolean needAliaChange) {
        LogUtils.d("syncPushAlias,needAliaChange:" + needAliaChange);
    }

    @Override
    public void onSandboxAccountChange(Activity activity, LoginResultCallback loginCallback) {
        LogUtils.d("onSanBoxAccountChange,isLogin");
        // Dialogs left from the old account close before the switch, which is reported with reason
        // 7 and isNewLogin false.
        initLoginModules();
        switchAccount(activity, 7, false, loginCallback);
    }

    @Override
    public void switchAccount(Activity activity, int isLogin, boolean isNewLogin, LoginResultCallback loginCallback) {
        LogUtils.d("switchAccount,isLogin:" + isLogin);
        // Logs out with isNotify false, so account listeners get no logout notice during a switch.
        logout(false);

        // With no pending callback, a debounced login runs with a wrapper that reports the switch
        // result and then forwards it to loginCallback. Otherwise a login is already waiting, so
        // startLogin is called directly with isNewLogin false, and its result goes to the pending
        // callback rather than to loginCallback.
        if (pendingCallback == null) {
            doLogin(
                    activity,
                    isNewLogin,
                    new LoginResultCallback() {
                        @Override
                        public void loginSuccess(UserInfo accountInfo) {
                            // The switch result is reported before the caller is answered, with
                            // error text only on failure.
                            EventReporter.reportSwitchAccountResult(
                                    isLogin, "success", "");
                            if (loginCallback != null) {
                                loginCallback.loginSuccess(accountInfo);
                            }
                        }

                        @Override
                        public void loginFail(int errorCode, String errorMsg) {
                            EventReporter.reportSwitchAccountResult(
                                    isLogin, "failed", errorMsg);
                            if (loginCallback != null) {
                                loginCallback.loginFail(errorCode, errorMsg);
                            }
                        }
                    });
        } else {
            startLogin(activity, false);
        }
    }
}
