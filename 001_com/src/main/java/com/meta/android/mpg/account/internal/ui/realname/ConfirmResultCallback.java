/*
 * Turns the manager's reply to a confirmed submission into UI feedback. Codes 200 and 500 open the
 * activity's success dialog; any other code shows a failure toast and is reported to
 * RealNameActivity's static callback.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

class ConfirmResultCallback implements RealNameAuthenticationCallback {

    final ConfirmClickListener listener;

    ConfirmResultCallback(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void realNameAuthenticationResult(final RealNameResult result) {
        // 校验结果并判断是否成功
        Logger.log(RealNameActivity.TAG, String.valueOf(result));
        if (result != null) {
            Logger.log(RealNameActivity.TAG, result.getReturnCode(), result.getReturnMsg());
            // 200 and 500 are the codes RealNameManager forwards unchanged, and the success dialog
            // later hands this same result object to the caller.
            if (result.getReturnCode() == 200 || result.getReturnCode() == 500) {
                listener.activity.showSuccessDialog(result);
            } else {
                ClipboardToaster.showToast(listener.activity, ResourceUtils.getString(listener.activity, "mpg_auth_failed"));
                if (RealNameActivity.authCallback != null) {
                    // Every other code, including the manager's params-blank and request-failed
                    // results, is rewrapped as a business failure that keeps the original message.
                    RealNameActivity.authCallback.realNameAuthenticationResult(new RealNameResult(Constants.RESULT_CODE_BUSINESS_FAILED, result.getReturnMsg()));
                }
            }
        } else {
            RealNameActivity.authCallback.realNameAuthenticationResult(new RealNameResult(Constants.RESULT_CODE_RESULT_BLANK, "result is null or blank"));
        }
    }
}
