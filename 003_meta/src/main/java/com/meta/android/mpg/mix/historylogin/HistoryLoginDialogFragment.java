/*
 * Presents the history login dialog. It shows one preselected saved account and lets the user log
 * in with it, pick or delete another through AccountPopup, or switch to phone login. User actions
 * call HistoryLoginPresenter, which loads accounts from the database and logs in by token. The
 * presenter answers through the HistoryLoginView methods implemented here. Loading starts in
 * onFirstShow. Back and outside taps cannot cancel the dialog, so it closes through phone login or
 * a reported login result.
 */
package com.meta.android.mpg.mix.historylogin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.account.internal.feature.login.LoginPanelManager;
import com.meta.android.mpg.account.internal.feature.login.LoginResultHandler;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.dialog2.NetErrorDialogFragment;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.ThreadUtil;

import java.util.List;

public class HistoryLoginDialogFragment extends BaseMvpDialogFragment<HistoryLoginPresenter> implements HistoryLoginView {

    private TextView loginButton;
    private TextView otherLoginButton;
    private LoadingView loadingView;
    /**
     * Set by newInstance and handed on to the phone login panel. It also receives the result of a
     * history login.
     */
    public LoginResultHandler loginListener;
    ImageView avatarView;
    TextView nickNameView;
    private AccountPopup accountPopup;
    View accountLayout;
    private View loginLayout;

    /**
     * The popup is built once, sized to the login layout's measured width and height, so that
     * layout must already be measured. Each call reloads the accounts from the presenter before
     * showing.
     */
    private void showAccountPopup() {
        if (accountPopup == null) {
            accountPopup = new AccountPopup(getActivity(), loginLayout.getMeasuredWidth(),
                    loginLayout.getMeasuredHeight());
            accountPopup.setListener(new AccountPopup.AccountPopupListener() {
                @Override
                public void onAccountSelected(AccountInfo2 account) {
                    EventReporter.reportHistoryLoginClick("弹窗选中账号点击");
                    presenter.selectAccount(account);
                }

                @Override
                public void onAddAccount() {
                    EventReporter.reportHistoryLoginClick("弹窗添加账号点击");

                    // Opens phone login with true as isClose and closes this dialog. The popup
                    // dismisses itself after this callback returns.
                    showPhoneLogin(true);
                }

                @Override
                public void onAccountDelete(AccountInfo2 account) {
                    EventReporter.reportHistoryLoginClick("弹窗删除账号点击");
                    // This only runs after the user accepts the popup's confirmation dialog.
                    presenter.deleteAccount(account);
                }
            });
        }
        accountPopup.show(loginLayout, presenter.loadAccounts());
    }

    private void showPhoneLogin(boolean isClose){
        LoginPanelManager.getInstance().showPhoneLoginPanel(getActivity(), isClose, false, loginListener);
        dismiss();
    }
    public static HistoryLoginDialogFragment newInstance(LoginResultHandler loginListener) {
        HistoryLoginDialogFragment historyLoginDialogFragment = new HistoryLoginDialogFragment();
        historyLoginDialogFragment.loginListener = loginListener;
        return historyLoginDialogFragment;
    }

    /**
     * Closes the dialog and passes the code to the handler with "4" as the first argument. The
     * presenter also calls this on success, with code 200 and an empty message.
     */
    @Override
    public void showLoginError(int errCode, String errMsg) {
        dismiss();
        if (loginListener != null) {
            loginListener.onResult("4", errCode, errMsg);
        }
    }


    /**
     * Both cancel paths are off, so the user must take an action inside the dialog to leave it.
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "HistoryLoginDialogFragment";
    }

    /**
     * Only shows a toast. The dialog stays open so the user can retry or choose another account.
     */
    @Override
    public void showLoginFailed(final int errCode, final String errMsg) {
        showToast(errMsg);
    }

    @Override
    public void showAccount(AccountInfo2 accountInfo2) {
        ImageLoader.load(avatarView, accountInfo2.avatar);
        nickNameView.setText(accountInfo2.nickName);
        // The common-used tag goes in the end drawable slot. Passing null clears a tag left over
        // from a previously shown account.
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, accountInfo2.commonUsed ? ResourceHelper.getDrawable("mpg_icon_common_used_tag") : null, null);

    }

    @Override
    public void showNoHistory() {
        //直接弹出手机号登录页
        showPhoneLogin(false);
    }


    /**
     * An empty list closes the popup and moves to phone login. Otherwise the first account becomes
     * both the shown and the selected account, and an existing popup receives the new list.
     */
    @Override
    public void showAccountList(List<AccountInfo2> accountInfo2s) {
        if (accountInfo2s.isEmpty()) {
            if (accountPopup != null) {
                accountPopup.dismiss();
            }
            showNoHistory();
        } else {
            // The displayed account and the presenter's selection both move to the first account.
            showAccount(accountInfo2s.get(0));
            presenter.selectAccount(accountInfo2s.get(0));
            if (accountPopup != null) {
                accountPopup.updateAccounts(accountInfo2s);
            }
        }
    }

    /**
     * Posts to the main thread so the retry dialog is built there, whatever thread the call comes
     * from. Retrying repeats the token login with the same selected account.
     */
    @Override
    public void showLoginRetry() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.runWithDialog(getActivity(), new NetErrorDialogFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        presenter.loginWithSelected();
                    }
                });
            }
        });
    }

    @Override
    protected HistoryLoginPresenter createPresenter() {
        return new HistoryLoginPresenter(this);
    }


    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_view_login_history");
    }

    @Override
    protected void onFirstShow() {
        refreshData();
    }


    /**
     * Views are looked up by resource name through ResourceHelper. Each click is reported to
     * EventReporter before it acts.
     */
    @Override
    protected void setupViews() {
        loginLayout = ResourceHelper.findView(getView(), "ll_history_login_layout");
        loadingView = (LoadingView) ResourceHelper.findView(getView(), "loadingView");
        accountLayout = ResourceHelper.findView(getView(), "ll_history_account");
        avatarView = (ImageView) ResourceHelper.findView(getView(), "iv_avatar");
        nickNameView = (TextView) ResourceHelper.findView(getView(), "tv_nick_name");
        loginButton = (TextView) ResourceHelper.findView(getView(), "btn_login");
        otherLoginButton = (TextView) ResourceHelper.findView(getView(), "btn_other_login");

        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportHistoryLoginClick("登录按钮点击");
                presenter.loginWithSelected();
            }
        });
        accountLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportHistoryLoginClick("展示所有账号弹窗");

                showAccountPopup();
            }
        });
        otherLoginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportHistoryLoginClick("其他账号登录");
                showPhoneLogin(true);
            }
        });
    }


    @Override
    public void showLoadView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Preselects the first saved account, or goes straight to phone login when none is stored.
     */
    public void refreshData() {
        presenter.loadHistory();
    }
}
