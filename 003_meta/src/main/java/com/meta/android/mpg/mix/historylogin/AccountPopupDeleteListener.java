package com.meta.android.mpg.mix.historylogin;

import android.view.View;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;

/**
 * Asks for confirmation before deleting a row. The row's account is read from the adapter when
 * the dialog opens, and that account is deleted when the user confirms.
 */
class AccountPopupDeleteListener implements AccountHistoryAdapter.OnDeleteListener {
    final AccountPopup popup;

    AccountPopupDeleteListener(AccountPopup accountPopup) {
        this.popup = accountPopup;
    }

    @Override
    public void onDelete(View view, AccountInfo2 account, final int position) {
        // Without an activity there is no fragment manager to host the dialog, so the delete is
        // dropped.
        if (popup.activity == null) {
            return;
        }
        CommonDialogFragment.builder().setMessage("确定要删除该账号的登录记录吗?").setCallback(
                new ConfirmDeleteCallback(this, position))
                .setPositiveButton("确认删除", true).show(popup.activity.getFragmentManager());
    }
}
