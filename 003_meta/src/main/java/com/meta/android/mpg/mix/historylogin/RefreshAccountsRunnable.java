package com.meta.android.mpg.mix.historylogin;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;

import java.util.List;

/**
 * Hands the accounts read after a deletion to the view, on the thread it is posted to.
 */
class RefreshAccountsRunnable implements Runnable {
    final PresenterLoginCallback callback;
    final List<AccountInfo2> list;

    RefreshAccountsRunnable(PresenterLoginCallback presenterLoginCallback, List<AccountInfo2> list) {
        this.callback = presenterLoginCallback;
        this.list = list;
    }

    @Override
    public void run() {
        this.callback.presenter.showAccountList(this.list);
    }
}
