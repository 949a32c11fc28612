/*
 * Wraps one RealNameManager query between showLoadView and hideLoadView and routes the answer to
 * either showRealNameInfo or showErrorView.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.mvp.BasePresenter;

/**
 * Loads the account's real-name info through RealNameManager and hands name and card number to the
 * view. A failed query shows the error message instead.
 */
public class RealNamePresenter extends BasePresenter<RealNameView> {

    public RealNamePresenter(RealNameView view) {
        super(view);
    }

    /**
     * useCache is passed straight to RealNameManager.query, which decides what it reuses.
     */
    public void loadData(boolean useCache) {
        showLoadView();
        RealNameManager.getInstance().query(useCache, new RealNameAuthenticationCallback() {
            @Override
            public void realNameAuthenticationResult(RealNameResult result) {
                // Hidden before the null checks, so the loading view goes away even when the view
                // has detached or the result is null.
                hideLoadView();
                if (view == null || result == null) {
                    return;
                }
                RealNameResult.AuthInfo info = result.getData();
                // A success flag without AuthInfo counts as a failure and shows the return
                // message.
                if (result.isSuccess() && info != null) {
                    view.showRealNameInfo(info.getRealName(), info.getCardNo());
                } else {
                    view.showErrorView(result.getReturnMsg());
                }
            }
        });
    }
}
