/*
 * Builds the not-logged-in prompt on top of RealNameBaseDialog: refreshContent shows the content
 * area, hides the hint area, fills the title and button texts by resource name, and wires both
 * buttons to record a result code and then close the dialog.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;

/**
 * <li>未登录弹窗</li>
 */
class NotLoginDialog extends RealNameBaseDialog {

    public NotLoginDialog(Activity activity, int type) {
        super(activity, 11, type);
    }

    @Override
    protected void refreshContent() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        setupButtons("mpg_title_not_login_meta", "mpg_btn_login", "mpg_btn_quit", 0, 0);
        setupDetail(8, "", "", 0);
        applyButtonBackgrounds();

        // The left button leaves through MetaAppManager.goHome and then records result 1 with the
        // inherited reason. The right button records 2 without leaving.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MetaAppManager.getInstance().goHome();
                recordResult(1, reason);
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordResult(2, reason);
                dismiss();
            }
        });
    }

}
