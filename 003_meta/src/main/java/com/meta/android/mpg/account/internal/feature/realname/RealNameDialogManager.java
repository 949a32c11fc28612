/*
 * Shows the play-time limit dialog for a RealNameStep and resumes that step when the user
 * confirms. show stores the step, opens RealNameLimitDialog on the step's activity with the given
 * source tag, and keeps the fragment so dismiss can close it. Confirming calls clearHost, which
 * makes the step re-query real-name status and then drops it. The dismiss listener only clears the
 * dialog reference.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.loginflow.RealNameStep;
import com.meta.android.mpg.mix.realname3.RealNameLimitDialog;

public class RealNameDialogManager {
    private static RealNameDialogManager instance;

    private BaseDialogFragment dialog;
    private RealNameStep flow;

    public static RealNameDialogManager getInstance() {
        if (instance == null) {
            synchronized (RealNameDialogManager.class) {
                if (instance == null) {
                    instance = new RealNameDialogManager();
                }
            }
        }
        return instance;
    }

    private RealNameDialogManager() {
    }

    /**
     * Nulling the step after the query keeps a second confirm from resuming it twice.
     */
    private void clearHost() {
        if(flow !=null){
            flow.queryRealNameStatus();
            flow =null;
        }
    }

    public void show(String from, RealNameStep hostController) {
        flow = hostController;

        if (flow == null || flow.getRequest() == null
            || flow.getRequest().activity == null) {
            return;
        }
        dialog = RealNameLimitDialog.show(flow.getRequest().activity.getFragmentManager(),
            from,
            new RealNameLimitDialog.LimitCallback() {
                @Override
                public void onConfirm() {
                    clearHost();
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
