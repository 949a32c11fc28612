/*
 * Reacts to an account removal by reloading the saved accounts through the presenter. It then
 * hands that list to RefreshAccountsRunnable on the main-thread executor.
 */
package com.meta.android.mpg.mix.historylogin;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.util3.AppExecutors;

import java.util.List;

 class PresenterLoginCallback implements AccountManager.RemoveCallback {
    final HistoryLoginPresenter presenter;

    PresenterLoginCallback(HistoryLoginPresenter historyLoginPresenter) {
        this.presenter = historyLoginPresenter;
    }

    @Override
    public void onRemoved() {
        // The list is read on the callback's own thread. Only the follow-up work moves to the main
        // thread.
        List<AccountInfo2> list = this.presenter.loadAccounts();
        AppExecutors.getInstance().mainThread().execute(new RefreshAccountsRunnable(this, list));
    }
}
