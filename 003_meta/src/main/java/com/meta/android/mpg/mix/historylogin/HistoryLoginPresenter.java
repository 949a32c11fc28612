/*
 * Drives history login. It reads saved accounts from AccountDao, keeps the selected one, logs in
 * through AccountManager with that account's uuid and token, and reports outcomes to the
 * HistoryLoginView. Deleting an account goes through AccountManager and PresenterLoginCallback,
 * which reloads the list. loadHistory, selectAccount, loginWithSelected and the failure handling
 * all share selectedAccount.
 */
package com.meta.android.mpg.mix.historylogin;

import android.text.TextUtils;
import android.util.Log;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.limit.AccountLimitDialogs;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class HistoryLoginPresenter extends BasePresenter<HistoryLoginView> {
    /**
     * On success the account is saved and the dialog closes with code 200. Failures are checked in
     * order. No network asks for a retry, and a limit code closes the dialog with that error. Any
     * other error shows a toast, after first deleting the selected account when the code is 401.
     */
    private final DataCallback<AccountInfo> loginCallback = new DataCallback<AccountInfo>() {
        @Override
        public void onSuccess(AccountInfo info) {
            EventReporter.reportHistoryLoginLoginResult("success", "历史账号登录成功");

            hideLoadView();

            saveLastAccount(info);
            Log.i("HistoryLoginPresenter", "ACCOUNT====" + info);
            if(HistoryLoginPresenter.this.view != null){
                HistoryLoginPresenter.this.view.showLoginError(200,"");
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            EventReporter.reportHistoryLoginLoginResult("failed", errMsg);

            hideLoadView();
            Log.i("HistoryLoginPresenter", "ACCOUNT===onFail=" + errMsg);

            if (!NetworkUtil.isNetworkAvailable()) {
                if (HistoryLoginPresenter.this.view != null) {
                    HistoryLoginPresenter.this.view.showLoginRetry();
                }
            } else if (AccountLimitDialogs.isLimitCode(errCode)) {
                if (HistoryLoginPresenter.this.view != null) {
                    HistoryLoginPresenter.this.view.showLoginError(errCode, errMsg);
                }
            } else {
                if (errCode == 401) {
                    // selectedAccount is non-null here, because loginWithSelected returns early
                    // without starting a login when it is null.
                    deleteAccount(selectedAccount);
                }
                if (HistoryLoginPresenter.this.view != null) {
                    HistoryLoginPresenter.this.view.showLoginFailed(errCode, errMsg);
                }
            }
        }
    };
    private AccountInfo2 selectedAccount;

    public HistoryLoginPresenter(HistoryLoginView view) {
        super(view);
    }

    /**
     * The account is stored only when history is enabled and the account string is non-empty.
     */
    private void saveLastAccount(AccountInfo account) {
        if (SdkLocator.getInstance().isHistoryEnabled() && account != null && !TextUtils.isEmpty(account.account)) {
            PrefsUtil.putString2(AppContext.AppContext(), "key_last_account", account.account);
        }
    }

    /**
     * The first stored account becomes the selection. An empty list sends the view straight to
     * phone login instead.
     */
    public void loadHistory() {
        List<AccountInfo2> accounts = loadAccounts();

        if (accounts.isEmpty()) {
            if (view != null) {
                view.showNoHistory();
            }
        } else {
            selectedAccount = accounts.get(0);
            if (view != null) {
                view.showAccount(selectedAccount);
            }
        }
    }


    /**
     * The view is not refreshed here. The remove callback reloads the list once removal finishes.
     */
    public void deleteAccount(AccountInfo2 account) {
        AccountManager.getInstance().removeAccount(account.uuid, new PresenterLoginCallback(this));
    }

    public void selectAccount(AccountInfo2 account) {
        this.selectedAccount = account;
        if (view != null) {
            view.showAccount(account);
        }
    }


    void showAccountList(List<AccountInfo2> accounts) {
        if (view != null) {
            view.showAccountList(accounts);
        }
    }

    public List<AccountInfo2> loadAccounts() {
        return AccountDao.getInstance(AppContext.AppContext()).listAccounts();
    }

    /**
     * With no selection it only logs a warning, so no loading view appears and no login starts.
     */
    public void loginWithSelected() {
        if (selectedAccount == null) {
            LogUtils.w(new Object[]{"not history login account"});
            return;
        }
        showLoadView();
        EventReporter.reportHistoryLoginLogin();

        AccountManager.getInstance().loginByToken(selectedAccount.uuid, selectedAccount.token, loginCallback);

    }

}
