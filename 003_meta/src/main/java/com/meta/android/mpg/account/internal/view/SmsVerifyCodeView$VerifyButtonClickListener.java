package com.meta.android.mpg.account.internal.view;

import android.text.TextUtils;
import android.view.View;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.analytics.VerifyCodeAnalytics;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.mix.verify.VerifyCodeManager;

class SmsVerifyCodeView$VerifyButtonClickListener implements View.OnClickListener {
    final SmsVerifyCodeView smsView;

    SmsVerifyCodeView$VerifyButtonClickListener(SmsVerifyCodeView smsVerifyCodeView) {
        smsView = smsVerifyCodeView;
    }

    @Override
    public void onClick(View view) {
        String phone = TextUtils.isEmpty(smsView.fixedPhone) ?
                smsView.phoneEditText.getText().toString() : smsView.fixedPhone;
        if (phone.length() < 11) {
            ToastUtil.show(smsView.getContext(), "请输入正确的手机号码");
            return;
        }

        smsView.verifyCodeEditText.requestFocus();
        smsView.verifyCodeEditText.setSelection(smsView.verifyCodeEditText.getText().length());

        if (!smsView.protocolAgreed) {
            ToastUtil.show(ResourceUtils.getString(
                    "mpg_check_agree_agreement"));
            return;
        }

        smsView.getCodeButton.setEnabled(false);

        VerifyCodeAnalytics.trackSendClick(smsView.verifyCodeType.name());
        VerifyCodeManager.getInstance().sendVerifyCode(smsView.verifyCodeType, phone,
                new SmsVerifyCodeView$VerifyButtonClickListener$SendCodeCallback(this));
    }
}
