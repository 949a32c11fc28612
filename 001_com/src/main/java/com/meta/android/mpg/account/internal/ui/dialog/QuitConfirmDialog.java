/*
 * Shows a quit confirmation whose confirm-button text depends on the inherited reason. Both button
 * clicks are handed to the base dialog's onCancelClick and onConfirmClick handlers.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.view.View;

/**
 * <li>退出确认弹窗</li>
 */
class QuitConfirmDialog extends RealNameBaseDialog {

    public QuitConfirmDialog(Activity activity, int type) {
        super(activity, 3, type);
    }

    @Override
    protected void refreshContent() {
        String title = "mpg_title_quit_confirm";
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        // Reason 1 gets the login label, and reasons 2 and 5 share the auth label. For any other
        // reason the dialog is dismissed, and the detail, background and listener setup below
        // still run.
        switch (reason) {
            case 1:
                setupButtons(title, "mpg_btn_login", "mpg_cancel", 0, 0);
                break;
            case 2:
            case 5:
                setupButtons(title, "mpg_btn_auth", "mpg_cancel", 0, 0);
                break;
            default:
                dismiss();
                break;
        }
        setupDetail(8, "", "", 0);
        applyButtonBackgrounds();

        // Left maps to cancel and right to confirm; what each one does is decided in the base
        // class.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }
}
