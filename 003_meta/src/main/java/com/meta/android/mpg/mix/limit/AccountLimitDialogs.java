/*
 * Sorts server result codes into account-limit kinds and shows the matching dialog on an activity.
 * Each show method reports an authorize-result event first. The open dialogs are held in static
 * fields, so dismissLimitDialogs can close them later. The login-limit and new-user dialogs use
 * the current activity from ActivityStack; when there is none, nothing is shown and the callback
 * never runs.
 */
package com.meta.android.mpg.mix.limit;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.bind.BindPhoneDialogFragment;
import com.meta.android.mpg.mix.popup.BasePopup;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.dialog.UserLockedDialog;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.action.Action;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.foundation.internal.ResUtil;

/**
 * 处理账号限制提示对话框
 */
public class AccountLimitDialogs {

    public static boolean isLockedCode(int code) {
        return code == 3009;
    }

    public static boolean isLockedAltCode(int code) {
        return code == 30091;
    }

    public static boolean isNewUserLimitCode(int code) {
        return code == 50001;
    }

    /**
     * True when any one of the three checks matches. For example, 30091 passes only
     * isLockedAltCode, yet still counts as a limit code here.
     */
    public static boolean isLimitCode(int code) {
        return isLockedCode(code) || isLockedAltCode(code) || isNewUserLimitCode(code);
    }

    public static UserLockedDialog userLockedDialog;

    /**
     * The title is used only as the reported event name. The default message is mpg_system_notice
     * for code 3009 and mpg_prompt for any other code, including 30091.
     */
    public static void showLockedDialog(Activity activity, int code, String msg) {
        String title = "账号锁定";

        String defaultMsg = ResUtil.getString("mpg_prompt");
        if (isLockedCode(code)) {
            defaultMsg = ResUtil.getString("mpg_system_notice");
        }
        EventReporter.reportUserAuthorizeResult(title);

        // Replaces the stored reference without dismissing a dialog already shown.
        userLockedDialog = UserLockedDialog.show(activity, defaultMsg, msg);
        userLockedDialog.setDismissListener(new BasePopup.DismissListener() {
            @Override
            public void onDismiss() {
                userLockedDialog = null;
            }
        });
    }

    /**
     * Shared by the login-limit and new-user-limit dialogs, so it tracks only the most recently
     * shown one.
     */
    public static BaseDialogFragment limitDialog;

    public static void showLoginLimitDialog(Action callback) {
        EventReporter.reportUserAuthorizeResult("multi_account_login");

        boolean hasPhone = AccountManager.getInstance().getAccount().bindPhone;
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            // The stage is "login_limit_verify" when the account already has a bound phone, and
            // "login_limit_bind" when it does not.
            String stage = hasPhone ? "login_limit_verify" : "login_limit_bind";
            final BaseDialogFragment dialog = BindPhoneDialogFragment
                    .show(activity.getFragmentManager(), false, stage, false, success -> callback.execute());
            limitDialog = dialog;
            dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismiss() {
                    // The identity check keeps an older dialog's dismissal from clearing the
                    // reference to a newer one.
                    if (limitDialog == dialog) {
                        limitDialog = null;
                    }
                }
            });
        }
    }

    public static void showNewUserLimitDialog(int code, String message, Action callback) {
        EventReporter.reportUserAuthorizeResult("new_user_limit");

        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            // The dialog can't be cancelled and doesn't close by itself, so the user must leave it
            // through one of its button callbacks.
            CommonDialogFragment.Builder builder = CommonDialogFragment
                    .builder()
                    .setTitle("温馨提示")
                    .setMessage(message)
                    .setAutoDismiss(false)
                    .setShowNegative(false)
                    .setCancelable(false)
                    .setNegativeButton(ResUtil.getString("mpg_quit_game"), true);
            // The switch-account button is offered only when SdkLocator reports that switching is
            // enabled.
            boolean switchEnabled = SdkLocator.getInstance().isSwitchAccountEnabled();
            if (switchEnabled) {
                builder.setPositiveButton(ResUtil.getString("mpg_switch_account"), true);
            } else {
                builder.setPositiveButton(null, false);
            }
            builder.setCallback(new NoOpDialogCallback() {
                @Override
                public void onPositive() {
                    callback.execute();
                }

                @Override
                public void onNegative() {
                    // Choosing the negative button exits the app through AppExit.exit(true)
                    // instead of returning to the caller.
                    AppExit.exit(true);
                }
            });
            final BaseDialogFragment dialog = builder.show(activity.getFragmentManager());
            limitDialog = dialog;
            dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                @Override
                public void onDismiss() {
                    if (limitDialog == dialog) {
                        limitDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Closes both tracked dialogs and clears both references, so calling it again has no effect.
     */
    public static void dismissLimitDialogs() {
        if (limitDialog != null) {
            limitDialog.dismiss();
            limitDialog = null;
        }

        if (userLockedDialog != null) {
            userLockedDialog.dismiss();
            userLockedDialog = null;
        }
    }

}
