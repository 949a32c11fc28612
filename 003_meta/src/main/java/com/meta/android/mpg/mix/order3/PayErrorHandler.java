/*
 * Turns a payment error code into UI feedback. Code 22300 opens a dialog that cannot be cancelled
 * and leads to real-name authentication. Code 12001 shows real-name tips. Any other code shows the
 * message as a toast. The two dialog cases need an activity, so with a null activity they show
 * nothing.
 */
package com.meta.android.mpg.mix.order3;

import android.app.Activity;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.realname2.RealNameDialogFragment;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class PayErrorHandler {

    public static void handleError(Activity activity, int errorCode, String errorMessage) {
        switch (errorCode) {
            case 22300:
                if (activity != null) {
                    showAuthDialog(activity, errorMessage);
                }
                break;
            case 12001:
                if (activity != null) {
                    RealNameDialogFragment.showTips(activity.getFragmentManager(), errorMessage);
                }
                break;
            default:
                ToastUtil.showToast(errorMessage);
                break;
        }
    }

    /**
     * setShowNegative(false) hides the quit button, so the go-auth button is the only one shown.
     * Its handler opens the real-name dialog, marked as coming from payment, on the current
     * activity. That activity may differ from the one that showed this dialog.
     */
    private static void showAuthDialog(Activity activity, String errorMsg) {
        CommonDialogFragment.builder()
                .setTitle("提示")
                .setMessage(errorMsg)
                .setNegativeButton(ResourceUtils.getString("mpg_btn_quit_recharge"), true)
                .setPositiveButton(ResourceUtils.getString("mpg_btn_go_auth"), true)
                .setCancelable(false)
                .setAutoDismiss(false)
                .setShowNegative(false)
                .setCallback(new NoOpDialogCallback() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive() {
                        Activity mActivity = ActivityStack.getInstance().getCurrentActivity();
                        if (mActivity != null) {
                            RealNameDialog.showDialog(mActivity.getFragmentManager(), RealNameAuthFrom.FROM_PAY.getFrom(), null);
                        }
                    }
                })
                .show(activity.getFragmentManager());
    }
}
