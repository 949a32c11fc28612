/*
 * Checks the phone number and the agreement flag when the get-code button is clicked. It then asks
 * AccountManager to send a code and passes a SendCodeCallback that handles the reply. A fixed
 * phone number on the view takes precedence over the typed one.
 */
package com.meta.android.mpg.account.internal.view;

import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ToastUtil;

class SmsVerifyCodeView$VerifyButtonClickListener implements View.OnClickListener {
    final SmsVerifyCodeView smsView;

    SmsVerifyCodeView$VerifyButtonClickListener(SmsVerifyCodeView smsVerifyCodeView) {
        smsView = smsVerifyCodeView;
    }

    @Override
    public void onClick(View view) {
        String phone = TextUtils.isEmpty(smsView.fixedPhoneNumber) ?
                smsView.phoneEt.getText().toString() : smsView.fixedPhoneNumber;
        // Only the length is checked: a 10-character entry is rejected with a toast, while any
        // entry of 11 or more characters passes.
        if (phone.length() < 11) {
            ToastUtil.show(smsView.getContext(), "请输入正确的手机号码");
            return;
        }

        // Focus moves to the code field, with the cursor at the end, even when the agreement check
        // below then stops the request.
        smsView.verifyCodeEt.requestFocus();
        smsView.verifyCodeEt.setSelection(smsView.verifyCodeEt.getText().length());

        if (!smsView.protocolAgreed) {
            ToastUtil.show(ResourceUtils.getString(
                    "mpg_check_agree_agreement"));
            return;
        }

        // Disabling the button here stops repeated clicks from sending twice while a request is
        // pending; the callback re-enables it on failure.
        smsView.getCodeButton.setEnabled(false);

        EventReporter.reportSendSmsCode(smsView.verifyCodeType.name());
        AccountManager.getInstance().sendVerifyCode(smsView.verifyCodeType, phone,
                new SmsVerifyCodeView$VerifyButtonClickListener$SendCodeCallback(this));
    }
}
