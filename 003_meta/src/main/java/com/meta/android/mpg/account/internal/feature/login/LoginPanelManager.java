/*
 * Shows at most one phone-login dialog and one history-login dialog at a time. Each dialog
 * reference is held until its dismiss listener clears it. While a reference is non-null, the show
 * methods only log, so repeated calls never stack dialogs. showLoginPanel picks the history panel
 * when the account manager reports time remaining and phone login was not requested; otherwise it
 * uses the phone panel.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;

/**
 * 登录弹窗的管理
 */
public class LoginPanelManager {

    /**
     * Created lazily with double-checked locking. The field is volatile so that other threads see
     * a fully built instance.
     */
    private static volatile LoginPanelManager INSTANCE;
    /**
     * Non-null while the phone dialog counts as open; phoneDismissListener resets it.
     */
    private com.meta.android.mpg.mix.login.LoginDialog phoneLoginDialog;
    private com.meta.android.mpg.mix.historylogin.HistoryLoginDialogFragment historyLoginDialog;

    /**
     * Clearing the field on dismiss is what lets the next show call create a new dialog. Without
     * it, the phone panel could never be shown again.
     */
    private final com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener phoneDismissListener = new com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener() {
        @Override
        public void onDismiss() {
            phoneLoginDialog = null;
        }
    };

    private final com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener historyDismissListener = new com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener() {
        @Override
        public void onDismiss() {
            historyLoginDialog = null;
        }
    };

    public static LoginPanelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginPanelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginPanelManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * No explicit show call appears here. The activity's fragment manager is passed to
     * LoginDialog.newInstance instead.
     */
    private void createPhoneLoginPanel(Activity activity, boolean isHorizontal, boolean isForceLogin, LoginResultHandler handler) {
        phoneLoginDialog = com.meta.android.mpg.mix.login.LoginDialog.newInstance(activity.getFragmentManager(), isHorizontal, isForceLogin, handler);
        phoneLoginDialog.setDismissListener(phoneDismissListener);
    }

    private void createHistoryLoginPanel(Activity activity, LoginResultHandler handler) {
        historyLoginDialog = com.meta.android.mpg.mix.historylogin.HistoryLoginDialogFragment.newInstance(handler);
        historyLoginDialog.setDismissListener(historyDismissListener);
        // Shown through the activity's platform fragment manager under the tag
        // HistoryLoginDialogFragment.
        historyLoginDialog.show(activity.getFragmentManager(), "HistoryLoginDialogFragment");
    }


    /**
     * 展示登录框
     * @param activity 上下文
     */
    public void showLoginPanel(Activity activity, boolean isPhone, LoginResultHandler handler) {
        // Example: isPhone false with time remaining opens the history panel. isPhone true always
        // opens the phone panel with isForceLogin true. Without time remaining and with isPhone
        // false, the phone panel opens with isForceLogin false. The panel is never horizontal on
        // this path.
        if (AccountManager.getInstance().hasTimeRemaining() && !isPhone) {
            showHistoryLoginPanel(activity, handler);
        } else {
            showPhoneLoginPanel(activity, false, isPhone, handler);
        }
    }

    public void showHistoryLoginPanel(Activity activity, LoginResultHandler handler) {
        // The show event is reported only when a new dialog is created, not on repeated calls.
        if (historyLoginDialog == null) {
            EventReporter.reportOutsideInstallLoginDialogShow("历史账号登录页");
            createHistoryLoginPanel(activity, handler);
        } else {
            LogUtils.d("history login view panel has been showed");
        }
    }

    public void showPhoneLoginPanel(Activity activity, boolean isHorizontal, boolean isForceLogin, LoginResultHandler handler) {
        // The show event is reported only on creation, so a second call while the dialog is open
        // just logs.
        if (phoneLoginDialog == null) {
            EventReporter.reportOutsideInstallLoginDialogShow("手机账号登录页");
            createPhoneLoginPanel(activity, isHorizontal, isForceLogin, handler);
        } else {
            LogUtils.d("login view panel has been showed");
        }
    }

}
