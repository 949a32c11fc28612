/*
 * Callbacks HistoryLoginPresenter uses to update the dialog. showLoginError closes it and reports
 * to the login handler, on success as well, with code 200.
 */
package com.meta.android.mpg.mix.historylogin;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

public interface HistoryLoginView extends MvpView {
    void showAccount(AccountInfo2 accountInfo2);

    void showNoHistory();

    void showAccountList(List<AccountInfo2> list);

    void showLoginFailed(int code, String msg);

    void showLoginRetry();

    void showLoginError(int code, String msg);

}
