/*
 * Handles the confirm button of the real-name confirmation dialog: it submits the stored name and
 * ID number through RealNameManager with a ConfirmResultCallback, then dismisses the activity's
 * dialog at once.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final String name;
    final String idCard;
    final RealNameActivity activity;

    ConfirmClickListener(RealNameActivity activity, String name, String idCard) {
        this.activity = activity;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public void onClick(View v) {
        RealNameManager.getInstance().submitRealName(name, idCard, new ConfirmResultCallback(this));
        activity.dialog.dismiss();
    }

}
