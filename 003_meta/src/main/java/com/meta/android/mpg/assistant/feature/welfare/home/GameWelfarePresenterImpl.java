/*
 * Drives the welfare page. loadData fetches the groups and shows them, or else a network or server
 * error. receiveWelfare checks the account's real-name flag and asks the server whether the
 * activity needs a captcha. It then either opens the captcha or calls joinWelfare with no token;
 * the captcha path later calls joinWelfare with the passed token. joinWelfare sends the join,
 * reports the outcome to EventReporter and updates the view, and every view call tolerates a null
 * view after onDestroy.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.welfare.WelfareFacade;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

/**
 * Loads the welfare groups and receives a welfare: the account must be real-name verified, and a
 * welfare that the server marks for verification goes through the captcha first.
 */
public class GameWelfarePresenterImpl extends BasePresenter<GameWelfareView> implements GameWelfarePresenter {

    private final WelfareFacade welfareFacade = new WelfareFacade();

    public GameWelfarePresenterImpl(GameWelfareView view) {
        super(view);
    }

    @Override
    public void loadData() {
        showLoadView();
        welfareFacade.fetchWelfareList(new DataCallback<List<WelfareGroup>>() {
            @Override
            public void onSuccess(List<WelfareGroup> groups) {
                hideLoadView();
                if (view != null) {
                    view.showWelfareList(groups);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoadView();
                // A failure is shown as a network error only when the device is offline; otherwise
                // the server's message goes to the error view.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showNetworkError();
                } else {
                    showErrorView(message);
                }
            }
        });
    }

    @Override
    public void receiveWelfare(final WelfareInfo item) {
        AccountInfo account = AccountManager.getInstance().getAccount();
        // With no account, or an account without a bound ID card, the player goes to real-name
        // verification and nothing is sent to the server.
        if (account == null || !account.bindIdCard) {
            if (view != null) {
                view.openRealName(item);
            }
            return;
        }
        showLoadingDialog("");
        welfareFacade.judgeVerify(item.activityId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean needVerify) {
                dismissLoadingDialog();
                // Boolean.TRUE.equals treats a null answer as not needing verification, so the
                // welfare is joined directly without a token.
                if (Boolean.TRUE.equals(needVerify)) {
                    if (view != null) {
                        view.openCaptcha(item);
                    }
                } else {
                    joinWelfare(item, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }

    @Override
    public void joinWelfare(final WelfareInfo item, final String verifyToken) {
        showLoadingDialog("");
        // verified only feeds the report: any non-empty token counts, while null or "" does not.
        final boolean verified = !TextUtils.isEmpty(verifyToken);
        welfareFacade.joinWelfare(item.activityId, verifyToken, new DataCallback<WelfareJoinInfo>() {
            @Override
            public void onSuccess(WelfareJoinInfo joinInfo) {
                dismissLoadingDialog();
                EventReporter.reportWelfarePageReceiveButtonClick(item, verified, true, null);
                if (view != null) {
                    view.updateJoinInfo(joinInfo, item.activityId);
                }
                // When present, the server's customer service message is shown instead of the
                // default success text.
                showToast(joinInfo != null && !TextUtils.isEmpty(joinInfo.customerServiceMsg)
                        ? joinInfo.customerServiceMsg : "领取成功");
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                EventReporter.reportWelfarePageReceiveButtonClick(item, verified, false, message);
                // An empty failure message falls back to the fixed failure text.
                showToast(TextUtils.isEmpty(message) ? "领取失败" : message);
            }
        });
    }
}
