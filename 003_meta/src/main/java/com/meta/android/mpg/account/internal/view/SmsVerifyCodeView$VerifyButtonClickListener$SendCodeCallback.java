/*
 * Handles the reply to a send-verification-code request and reaches the owning view through the
 * click listener's smsView field. A true result reports success and starts the view's countdown. A
 * false result or a failure reports failure and re-enables the get-code button. Every outcome
 * shows a toast.
 */
package com.meta.android.mpg.account.internal.view;

import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

class SmsVerifyCodeView$VerifyButtonClickListener$SendCodeCallback implements DataCallback<Boolean> {
    final SmsVerifyCodeView$VerifyButtonClickListener clickListener;

    SmsVerifyCodeView$VerifyButtonClickListener$SendCodeCallback(SmsVerifyCodeView$VerifyButtonClickListener smsVerifyCodeView$VerifyButtonClickListener) {
        clickListener = smsVerifyCodeView$VerifyButtonClickListener;
    }

    @Override
    public void onSuccess(Boolean resultTrue) {
        if (resultTrue) {
            EventReporter.reportSendSmsCodeResult(clickListener.smsView.verifyCodeType.name(),
                    "success", "发送成功");
            clickListener.smsView.startCountDown();
        } else {
            EventReporter.reportSendSmsCodeResult(clickListener.smsView.verifyCodeType.name(),
                    "failed", "发送失败");
            // The button was disabled before the request went out, so re-enabling it lets the user
            // retry; the success branch leaves it disabled and hands control to startCountDown.
            clickListener.smsView.getCodeButton.setEnabled(true);
        }

        ToastUtil.show(clickListener.smsView.getContext(),
                resultTrue ? "验证码发送成功" : "验证码发送失败");
    }

    @Override
    public void onFailure(int code, String msg) {
        // Unlike onSuccess, the message from the failure is both reported and shown as the toast
        // text.
        clickListener.smsView.getCodeButton.setEnabled(true);
        EventReporter.reportSendSmsCodeResult(clickListener.smsView.verifyCodeType.name(),
                "failed", msg);
        ToastUtil.show(clickListener.smsView.getContext(), msg);
    }
}
