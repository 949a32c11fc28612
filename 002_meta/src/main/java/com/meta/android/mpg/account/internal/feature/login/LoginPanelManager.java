/*
 * Tracks one phone login panel and one history-account panel so neither is opened twice. A show
 * call creates its panel only while the field is null; the dismiss listener attached at creation
 * clears the field, so a later call can open a fresh panel. The three-argument showLoginPanel
 * picks the history panel when saved accounts exist and autoFinished is false, otherwise the phone
 * panel without auto jump.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;

import com.meta.android.mpg.mix.analytics.DebugLog;
import com.meta.android.mpg.mix.dialog.BaseLoginDialog;
import com.meta.android.mpg.mix.history.HistoryPanel;
import com.meta.android.mpg.mix.phone.LoginPanel;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util.ConsoleLogger;

public class LoginPanelManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LoginPanelManager instance;

    private final BaseLoginDialog.DismissListener loginPanelListener = new BaseLoginDialog.DismissListener() {
        @Override
        public void onDismiss() {
            loginPanel = null;
        }
    };

    private final BaseLoginDialog.DismissListener historyPanelListener = new BaseLoginDialog.DismissListener() {
        @Override
        public void onDismiss() {
            historyPanel = null;
        }
    };

    private LoginPanel loginPanel;
    private HistoryPanel historyPanel;

    public static LoginPanelManager getInstance() {
        if (instance == null) {
            synchronized (LoginPanelManager.class) {
                if (instance == null) {
                    instance = new LoginPanelManager();
                }
            }
        }
        return instance;
    }

    private void createLoginPanel(Activity activity, boolean autoJump, boolean autoFinished,
                                  AccountSelectCallback callback) {
        // Unlike createHistoryPanel, no show call follows; the panel is built from the activity's
        // fragment manager and given the dismiss listener.
        loginPanel = LoginPanel.newInstance(activity.getFragmentManager(), autoJump, autoFinished, callback);
        ((BaseLoginDialog)loginPanel).setDismissListener(loginPanelListener);
    }

    private void createHistoryPanel(Activity activity, AccountSelectCallback callback) {
        historyPanel = HistoryPanel.newInstance(callback);
        ((BaseLoginDialog)historyPanel).setDismissListener(historyPanelListener);
        ((BaseLoginDialog)historyPanel).show(activity.getFragmentManager(), "HistoryLoginDialogFragment");
    }

    public void showLoginPanel(Activity activity, boolean autoFinished, AccountSelectCallback callback) {
        // Example: saved accounts with autoFinished false open the history panel; autoFinished
        // true opens the phone panel even when saved accounts exist.
        if (SessionManager.getInstance().hasHistoryAccount() && !autoFinished) {
            showHistoryPanel(activity, callback);
        } else {
            showLoginPanel(activity, false, autoFinished, callback);
        }
    }

    public void showHistoryPanel(Activity activity, AccountSelectCallback callback) {
        // While a panel is open, a second call only logs and its callback is not used.
        if (historyPanel == null) {
            DebugLog.logPageOpen("历史账号登录页");
            createHistoryPanel(activity, callback);
        } else {
            ConsoleLogger.d("history login view panel has been showed");
        }
    }

    public void showLoginPanel(Activity activity, boolean autoJump, boolean autoFinished,
                               AccountSelectCallback callback) {
        if (loginPanel == null) {
            DebugLog.logPageOpen("手机账号登录页");
            createLoginPanel(activity, autoJump, autoFinished, callback);
        } else {
            ConsoleLogger.d("login view panel has been showed");
        }
    }
}
