package com.meta.android.mpg.mix.historylogin;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.adapter.MultiTypeAdapter;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;

/**
 * The account is looked up by the saved position at confirm time. If the list changes while the
 * dialog is open, that position is resolved against the new list.
 */
class ConfirmDeleteCallback implements CommonDialogFragment.ButtonCallback {
    final AccountPopupDeleteListener listener;
    final int position;

    ConfirmDeleteCallback(AccountPopupDeleteListener accountPopupDeleteListener, int i) {
        this.listener = accountPopupDeleteListener;
        this.position = i;
    }

    @Override
    public void onPositive() {
        if (this.listener.popup.listener != null) {
            this.listener.popup.listener.onAccountDelete(
                    (AccountInfo2) ((MultiTypeAdapter) this.listener.popup.adapter).getItem(this.position));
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
