/*
 * Shows a recharge-limit message in the content layout, picked by the can-not-recharge reason of
 * the recharge bean from RealNameDataHolder. A detail line links to the certification page. Button
 * clicks report through the base class's confirm and cancel handlers.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.meta.android.mpg.account.bean.RealNameBean;

class RechargeLimitDialog extends RealNameBaseDialog {
    /**
     * Read once when the instance is created; a null bean is replaced by a default in
     * refreshContent.
     */
    private RealNameBean.RechargeBean rechargeBean =
            RealNameDataHolder.getInstance().getRechargeBean();

    public RechargeLimitDialog(Activity activity, int reason) {
        super(activity, 2, reason);
    }

    @Override
    protected void refreshContent() {
        contentLayout.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        if (rechargeBean == null) {
            rechargeBean = new RealNameBean.RechargeBean();
        }
        // The bean's reason replaces the one from the intent and is what the buttons report.
        reason = rechargeBean.getCanNotRechargeReason();
        switch (reason) {
            case 100:
                // 未登录用户
                setupButtons("mpg_title_prohibited_guest_charge_money", "mpg_btn_login",
                        "mpg_cancel", View.VISIBLE, View.VISIBLE);
                break;
            // Only reason 100 shows two buttons. Reasons 101 to 104 hide the left button and
            // spacer, leaving the right button, which still reports pos 2 through onConfirmClick
            // although its label key is mpg_cancel.
            case 101:
                setupButtons("mpg_title_prohibited_not_identify", "mpg_cancel", null,
                        View.GONE, View.GONE);
                break;
            case 102:
                setupButtons("mpg_title_prohibited_charge_money", "mpg_cancel", null,
                        View.GONE, View.GONE);
                break;
            case 103:
                setupButtons("mpg_title_prohibited_continue_charge_money", "mpg_cancel", null,
                        View.GONE, View.GONE);
                break;
            case 104:
                setupButtons("mpg_title_prohibited_once_charge_money", "mpg_cancel", null,
                        View.GONE, View.GONE);
                break;
            default:
                // Any other code finishes the activity.
                dismiss();
                break;
        }
        // The detail line is shown for every reason, with a transparent link highlight.
        setupDetail(View.VISIBLE, "mpg_activity_detail", "mpg_real_name_notice", Color.TRANSPARENT);
        applyButtonBackgrounds();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
