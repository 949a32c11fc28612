/*
 * Shows the real-name dialog during login and, once the user succeeds, hands control back to the
 * login step. show stores the RealNameStep, opens RealNameDialog tagged as coming from login, and
 * keeps the returned fragment so dismiss can close it. The dismiss listener clears that reference
 * when the dialog goes away by other means. A successful result goes through onRealNameCompleted
 * to clearHost, which asks the step to query real-name status again and then drops it.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.loginflow.RealNameStep;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.util3.LogUtils;

public class LoginRealNameManager {
    public static final String TAG = "fsasGG";

    private static LoginRealNameManager instance;

    private BaseDialogFragment dialog;
    private RealNameStep flow;

    public static LoginRealNameManager getInstance() {
        if (instance == null) {
            synchronized (LoginRealNameManager.class) {
                if (instance == null) {
                    instance = new LoginRealNameManager();
                }
            }
        }
        return instance;
    }

    private LoginRealNameManager() {
    }

    /**
     * Resumes the stored step by making it re-query real-name status, then forgets it so that a
     * repeated call does nothing.
     */
    private void clearHost() {
        if(flow!=null){
            flow.queryRealNameStatus();
            flow = null;
        }
    }

    /**
     * 实名认证完成
     */
    private void onRealNameCompleted() {
        LogUtils.d(TAG, "实名认证完成");
        clearHost();
    }

    public void show(RealNameStep flow) {
        this.flow = flow;

        if (flow == null || flow.getRequest() == null
            || flow.getRequest().activity == null) {
            return;
        }
        dialog = RealNameDialog.show(flow.getRequest().activity.getFragmentManager(),
            RealNameAuthFrom.FROM_LOGIN.getFrom(),
            new RealNameDialog.ResultCallback() {
                @Override
                public void onResult(RealNameResult result) {
                    // Results that are not a success leave the step stored and not resumed.
                    if (result.isSuccess()) {
                        onRealNameCompleted();
                    }
                }
            });
        dialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                dialog = null;
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
