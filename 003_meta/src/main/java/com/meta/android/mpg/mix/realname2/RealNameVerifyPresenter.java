/*
 * Validates real-name input locally and, if it passes, asks the payment service to check it while
 * a loading state is shown. Each local failure shows a toast and returns before any network call.
 * The service's answer is forwarded to the view's success or error callback.
 */
package com.meta.android.mpg.mix.realname2;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.order3.PaymentService;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.Map;

public class RealNameVerifyPresenter extends BasePresenter<RealNameView> implements RealNamePresenterApi {

    public RealNameVerifyPresenter(RealNameView view) {
        super(view);
    }

    public void verify(String name, String idStr) {
        // Null or empty inputs are caught here first, so the length checks below never see null.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idStr)) {
            showToast(ResHelper.getString("mpg_error_name_no_input"));
            return;
        }
        // Name must be 2-15 characters, ID number 15-18 characters
        if (name.length() < 2 || name.length() > 15) {
            showToast(ResHelper.getString("mpg_error_name_too_short"));
            return;
        }
        // For example, an 18-character ID passes, while 14 or 19 characters both show this
        // message, which is also used when the ID is too long.
        if (idStr.length() < 15 || idStr.length() > 18) {
            showToast(ResHelper.getString("mpg_error_no_too_short"));
            return;
        }
        showLoadView();
        EventReporter.reportRealNameSubmit((Map) null);
        new PaymentService().checkRealName(name, idStr, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // Loading is hidden first in either outcome. The view may be detached by the time
                // the service answers, so each callback checks it for null.
                hideLoadView();
                if (view != null) {
                    view.onVerifySuccess(success);
                }
            }

            @Override
            public void onFailure(int code, final String msg) {
                hideLoadView();
                if (view != null) {
                    view.onVerifyError(msg);
                }
            }
        });
    }
}
