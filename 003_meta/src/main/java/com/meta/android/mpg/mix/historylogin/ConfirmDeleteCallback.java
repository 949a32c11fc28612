package com.meta.android.mpg.mix.historylogin;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.adapter.MultiTypeAdapter;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;

/**
 * The account is looked up by the saved position when the callback is created, so a list change
 * while the dialog is open does not alter which account is deleted.
 */
class ConfirmDeleteCallback implements CommonDialogFragment.ButtonCallback {
    final AccountPopupDeleteListener listener;
    final int position;
    final AccountInfo2 account;

    ConfirmDeleteCallback(AccountPopupDeleteListener accountPopupDeleteListener, int i) {
        this.listener = accountPopupDeleteListener;
        this.position = i;
        this.account = (AccountInfo2) ((MultiTypeAdapter) accountPopupDeleteListener.popup.adapter).getItem(i);
    }

    @Override
    public void onPositive() {
        if (this.listener.popup.listener != null) {
            this.listener.popup.listener.onAccountDelete(this.account);
        }
    }

    /**
     * Cancelling or dismissing the dialog leaves the record and the list untouched.
     */
    @Override
    public void onNegative() {

    }

    @Override
    public void onDismissed() {

    }
}
