/*
 * Checks the phone number and SMS code entered in the bind dialog, then runs the matching account
 * request and passes the asynchronous outcome back to the view. Both entry points follow the same
 * order: reject empty input with a message, show loading, report a tracking event and call
 * AccountManager. In the callback they report the result and hide loading before reacting. An
 * existing number is verified through a phone login request.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    public void bindPhone(boolean isModify, String phone, String smsCode, String from) {

        // Empty or null input stops here with an error, before any loading is shown or any request
        // is made.
        if(TextUtils.isEmpty(phone)){
            showErrorView("手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(smsCode)){
            showErrorView("验证码不能为空");
            return;
        }
        showLoadView();
        EventReporter.reportBindPhone(isModify);
        AccountManager.getInstance().bindPhone(phone, smsCode, null, new DataCallback<AccountInfo>(){
            @Override
            public void onSuccess(AccountInfo data) {
                EventReporter.reportBindPhoneResult(isModify,"success","",from);
                hideLoadView();
                // The view field may be null by the time the request finishes, so success is
                // passed on only while it is still set.
                if(view != null){
                    view.onBindSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportBindPhoneResult(isModify,"failed",msg,from);
                hideLoadView();
                // Shows the server message when there is one; an empty or null message falls back
                // to a fixed text.
                showErrorView(TextUtils.isEmpty(msg) ? "绑定手机号失败" : msg);
            }
        });
    }

    public void verifyPhone(String phone, String smsCode) {
        if(TextUtils.isEmpty(phone)){
            showErrorView("手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(smsCode)){
            showErrorView("验证码不能为空");
            return;
        }
        showLoadView();

        EventReporter.reportModifyBindSmsVerify();
        // A successful login with the entered number and code is what the view then handles as a
        // successful verification.
        AccountManager.getInstance().loginByPhone(phone, smsCode, null, new DataCallback<AccountInfo>(){
            @Override
            public void onSuccess(AccountInfo data) {
                EventReporter.reportModifyBindSmsVerifyResult("success","");

                hideLoadView();
                if(view != null){
                    view.onVerifySuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                EventReporter.reportModifyBindSmsVerifyResult("failed",msg);
                hideLoadView();
                showErrorView(TextUtils.isEmpty(msg) ? "手机号校验失败" : msg);
            }
        });
    }

    public BindPhonePresenter(BindPhoneView bindPhoneView) {
        super(bindPhoneView);
    }
}
