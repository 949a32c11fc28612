/*
 * Checks the phone and SMS code input, then calls AccountRepository to bind a phone or to verify
 * the currently bound one, and reports each attempt and its result through EventReporter. Both
 * methods follow the same order: empty input is rejected with an error status, then the method
 * shows loading and reports the start. When the async callback arrives, the method reports the
 * outcome, hides loading, and then notifies the view or shows the error.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountRepository;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class BindPhonePresenterImpl extends BasePresenter<BindPhoneView> implements BindPhonePresenter {

    public BindPhonePresenterImpl(BindPhoneView view) {
        super(view);
    }

    /**
     * isModify and from are final because the anonymous callback reads them later; they only tag
     * the reported events.
     */
    public void bindPhone(final boolean isModify, String phone, String code, final String from) {
        if (TextUtils.isEmpty(phone)) {
            showErrorStatus("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showErrorStatus("验证码不能为空");
            return;
        }
        showLoadView();
        EventReporter.reportBindPhone(isModify);
        AccountRepository.getInstance().bindPhone(phone, code, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportBindPhoneResult(isModify, "success", "", from);
                hideLoadView();
                // The view is null-checked before use because this callback runs only after the
                // request returns.
                if (view != null) {
                    view.onBindSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                EventReporter.reportBindPhoneResult(isModify, "failed", msg, from);
                hideLoadView();
                // An empty server message, null or "", is replaced by a fixed failure text.
                showErrorStatus(TextUtils.isEmpty(msg) ? "绑定手机号失败" : msg);
            }
        });
    }

    /**
     * First step of changing a bound phone; unlike bindPhone, its reports carry no source tag.
     */
    public void verifyOldPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            showErrorStatus("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showErrorStatus("验证码不能为空");
            return;
        }
        showLoadView();
        EventReporter.reportModifyBindSmsVerify();
        AccountRepository.getInstance().verifyPhone(phone, code, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportModifyBindSmsVerifyResult("success", "");
                hideLoadView();
                if (view != null) {
                    view.onVerifySuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                EventReporter.reportModifyBindSmsVerifyResult("failed", msg);
                hideLoadView();
                showErrorStatus(TextUtils.isEmpty(msg) ? "手机号校验失败" : msg);
            }
        });
    }

}
