/*
 * Holds the data that links the recovery steps and calls the account service for each one.
 * checkBindPhone looks up the account's bound phone and stores the phone, masked phone and
 * account. verifySmsCode needs that phone and stores the returned result. resetPassword needs that
 * result to set the new password. Each success calls the matching ForgetPasswordView method, and
 * failures show the server message or a local fallback.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.BindInfo;
import com.meta.android.mpg.account.internal.data.model.SmsCodeResult;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordView> implements ForgetPasswordActions{

    /**
     * These three are set only when checkBindPhone finds a bound phone. They are public so the
     * dialog can bind the SMS step and the success text from them.
     */
    public String phoneNumber;
    public String account;
    public String maskedPhone;
    /**
     * Set by a successful SMS check; supplies the account id and ticket for setPassword.
     */
    private SmsCodeResult smsResult;

    public ForgetPasswordPresenter(ForgetPasswordView view) {
        super(view);
    }

    /**
     * Checks run in order and stop at the first failure: empty new password, empty confirmation,
     * then an exact mismatch. Without a prior successful SMS check the method only logs and
     * returns, with no message to the user.
     */
    @Override
    public void resetPassword(String newPass, String confirmPass) {
        if (TextUtils.isEmpty(newPass)) {
            showErrorView("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(confirmPass)) {
            showErrorView("确认密码不能为空");
            return;
        }
        if (!newPass.equals(confirmPass)) {
            showErrorView("确认密码不一致");
            return;
        }

        if (smsResult == null) {
            LogUtils.i("没有先检验验证码");
            return;
        }
        EventReporter.reportForgetPasswordResetPassword();
        AccountManager.getInstance().setPassword(smsResult.accountId, newPass, smsResult.ticket, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                EventReporter.reportForgetPasswordResetPasswordResult("success", "重设密码成功");
                hideLoadView();
                if (ForgetPasswordPresenter.this.view != null) {
                    // The dialog's onPasswordReset advances to the success step.
                    ForgetPasswordPresenter.this.view.onPasswordReset(smsResult.accountId);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportForgetPasswordResetPasswordResult("failed", msg);
                hideLoadView();
                // Falls back to a fixed message when the server gives none.
                showErrorView(TextUtils.isEmpty(msg) ? "重设密码失败" : msg);
            }
        });
    }

    @Override
    public void verifySmsCode(String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            showErrorView("验证码不能为空");
            return;
        }

        // An empty phone number means the bind check has not succeeded yet; this path only logs.
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtils.i("phone number is empty");
            return;
        }
        showLoadView();
        EventReporter.reportForgetPasswordSmsVerify();
        AccountManager.getInstance().verifySmsCode(phoneNumber, smsCode, new DataCallback<SmsCodeResult>() {
            @Override
            public void onSuccess(SmsCodeResult data) {
                EventReporter.reportForgetPasswordSmsVerifyResult("success", "验证码校验成功");
                // The result is stored before the view is told, so resetPassword can use it on the
                // next step.
                smsResult = data;
                hideLoadView();
                // Guards against a detached view when the reply arrives.
                if (view != null) {
                    view.onSmsCodeVerified();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportForgetPasswordSmsVerifyResult("failed", msg);
                hideLoadView();
                showErrorView(TextUtils.isEmpty(msg) ? "验证码校验失败" : msg);
            }
        });
    }

    /**
     * Fields are stored before onPhoneBound so the SMS step can read them when it binds. An
     * unbound account shows an error and stays on the captcha step. A null reply is only logged
     * and reported.
     */
    @Override
    public void checkBindPhone(String account) {
        showLoadView();
        EventReporter.reportForgetPasswordCheckBind();
        AccountManager.getInstance().getBindInfo(account, new DataCallback<BindInfo>() {
            @Override
            public void onSuccess(BindInfo data) {
                hideLoadView();
                if (data != null) {
                    if (data.isBound) {
                        EventReporter.reportForgetPasswordCheckBindResult("success", "有绑定手机号");
                        ForgetPasswordPresenter.this.maskedPhone = data.maskedPhone;
                        ForgetPasswordPresenter.this.phoneNumber = data.phoneNumber;
                        ForgetPasswordPresenter.this.account = account;
                        if (ForgetPasswordPresenter.this.view != null) {
                            ForgetPasswordPresenter.this.view.onPhoneBound(data.maskedPhone);
                        }
                    } else {
                        EventReporter.reportForgetPasswordCheckBindResult("failed", "没有绑定手机号");
                        ForgetPasswordPresenter.this.showErrorView("该账户没有绑定手机号，无法找回密码");
                    }
                } else {
                    LogUtils.i("data error");
                    EventReporter.reportForgetPasswordCheckBindResult("failed", "接口请求异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportForgetPasswordCheckBindResult("failed", msg);
                hideLoadView();
                showErrorView(TextUtils.isEmpty(msg) ? "获取账号信息失败" : msg);
            }
        });
    }
}
