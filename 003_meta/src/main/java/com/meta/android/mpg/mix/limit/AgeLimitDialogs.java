/*
 * Decides whether the signed-in user is below the configured age threshold and shows the age-limit
 * dialog. The dialog is kept in a static field, so isShowing and dismissAgeLimitDialog can see
 * whether it is open. showAgeLimitDialog does not call isUserAgeLimited; it shows the dialog
 * whenever the request, its activity and the config are present.
 */
package com.meta.android.mpg.mix.limit;

import android.app.Activity;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.loginflow.LoginRequest;
import com.meta.android.mpg.mix.account.UserAgeLimitDialog;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.InitConfig;

/**
 * 年龄限制对话框
 */
public class AgeLimitDialogs {
    private static BaseDialogFragment ageLimitDialog;

    public static boolean isUserAgeLimited() {
        SdkCore sdkContext = SdkCore.getInstance();
        InitConfig.AgeLimit ageLimit = sdkContext.getInitConfig().ageLimit;

        AccountInfo info = AccountManager.getInstance().getAccount();

        // With no account, age is 0 and hasIdNo is false, so the result is false. The user is
        // limited only when the switch is on, an ID card is bound and age is below the threshold.
        // For example, with a threshold of 18, age 16 gives true and age 18 gives false.
        int age = info == null ? 0 : info.age;
        boolean hasIdNo = info != null && info.bindIdCard;

        return ageLimit != null && ageLimit.switchOn
                && hasIdNo
                && age < ageLimit.threshold;
    }

    public static void showAgeLimitDialog(LoginRequest request) {
        if (request == null) {
            LogUtils.d("showUserAgeLimitDialog request is null");
            return;
        }

        Activity activity = request.activity;
        if (activity == null) {
            LogUtils.d("showUserAgeLimitDialog activity is null");
            return;
        }

        SdkCore sdkContext = SdkCore.getInstance();
        InitConfig.AgeLimit ageLimit = sdkContext.getInitConfig().ageLimit;
        if (ageLimit == null) {
            LogUtils.d("showUserAgeLimitDialog ageLimit is null");
            return;
        }

        // Overwrites any earlier reference without dismissing that dialog. The config's text is
        // what the dialog displays.
        ageLimitDialog = UserAgeLimitDialog.show2(activity.getFragmentManager(), ageLimit.text);
        ageLimitDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismissal makes isShowing return false again.
                ageLimitDialog = null;
            }
        });
    }

    public static boolean isShowing() {
        return ageLimitDialog != null;
    }

    public static void dismissAgeLimitDialog() {
        if (ageLimitDialog != null) {
            ageLimitDialog.dismiss();
            ageLimitDialog = null;
        }
    }
}
