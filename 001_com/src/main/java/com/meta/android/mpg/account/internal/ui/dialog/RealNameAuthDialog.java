/*
 * Shows the prompt to complete real-name authentication with a detail section filled from two
 * string resources. The left button records result 1 and the right button records 2 with the
 * current reason before dismissing.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.view.View;

/**
 * <li>完成实名制认证弹窗</li>
 */
class RealNameAuthDialog extends RealNameBaseDialog {

    public RealNameAuthDialog(Activity activity, int type) {
        super(activity, 4, type);
    }

    @Override
    protected void refreshContent() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        setupButtons("mpg_title_hint_auth", "mpg_btn_perfect_auth", "mpg_btn_other_game", 0, 0);
        // Unlike the not-login and quit dialogs, this one passes real resource names for the
        // detail title and text instead of empty strings.
        setupDetail(0, "mpg_activity_detail", "mpg_real_name_notice", 0);
        applyButtonBackgrounds();

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
