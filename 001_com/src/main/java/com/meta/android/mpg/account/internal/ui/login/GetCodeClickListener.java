/*
 * Handles taps on the get-code view of PhoneLoginView. It drops rapid repeat taps, reads the phone
 * field, asks LoginApi to send an SMS code and toasts the outcome. It then starts the view's
 * 60-second countdown, whose onFinish makes the view clickable again.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.common.util.ClickFilter;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.ResultCallback;

class GetCodeClickListener implements View.OnClickListener {
    final Activity activity;
    final PhoneLoginView loginView;

    GetCodeClickListener(PhoneLoginView loginView, Activity activity) {
        this.loginView = loginView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        // Clickability is switched off before any check; only the countdown's onFinish in
        // PhoneLoginView calls setClickable(true) again.
        loginView.getCodeView.setClickable(false);
        // The phone watcher enables this view only when the text is exactly 11 characters long, so
        // taps on a disabled view fall through with no request.
        if (loginView.getCodeView.isEnabled()) {
            final String phone = loginView.phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_please_input_phone"));
                return;
            }
            LoginApi.sendPhoneSmsCode(phone, new ResultCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // A null response, or one whose isSuccess is false, gets the same failure
                    // toast as a transport failure.
                    if (response != null && response.isSuccess()) {
                        Logger.log("getSmsCode success");
                        ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_get_sms_code_success"));
                    } else {
                        Logger.log("getSmsCode fail", response);
                        ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_get_sms_code_fail"));
                    }
                }

                @Override
                public void onFailure(String reason) {
                    Logger.log("getSmsCode fail", reason);
                    ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_get_sms_code_fail"));
                }
            });
            // Starts right after sendPhoneSmsCode is issued, whatever the outcome of the request,
            // so the 60-second lockout applies to failed sends too.
            loginView.startCountDown(activity);
        }
    }
}
