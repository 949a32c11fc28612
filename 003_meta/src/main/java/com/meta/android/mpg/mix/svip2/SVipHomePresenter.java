/*
 * Loads data for the SVIP home view. The SVIP welfare list comes through WelfareFacade, and VIP
 * status comes through AccountManager; for VIP status it also tells the view whether the status
 * differs from before the request.
 */
package com.meta.android.mpg.mix.svip2;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.welfare.WelfareFacade;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class SVipHomePresenter extends BasePresenter<SVipHomeView> implements SVipHomeContract {

    private WelfareFacade welfareRepository;

    public SVipHomePresenter(SVipHomeView view) {
        super(view);
        welfareRepository = new WelfareFacade();
    }

    @Override
    public void loadWelfare() {
        // The load view is hidden on both outcomes; a failure passes nothing to the view, so it
        // keeps whatever it showed.
        showLoadView();
        welfareRepository.fetchSvipWelfareList(new DataCallback<List<WelfareGroup>>() {
            @Override
            public void onSuccess(List<WelfareGroup> welfare) {
                hideLoadView();
                // view may be null when the response arrives, so every callback checks it first.
                if (view != null) {
                    view.showWelfare(welfare);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideLoadView();
            }
        });
    }

    @Override
    public void loadVipStatus() {
        // Captured before the request, then compared with the returned svip flag; for example,
        // false before and svip true gives changed = true.
        boolean isVipBefore = AccountManager.getInstance().isVerified();
        AccountManager.getInstance()
                .fetchVipStatus(new DataCallback<VipStatus>() {
                    @Override
                    public void onSuccess(VipStatus vipStatus) {
                        if (view == null || vipStatus == null) {
                            return;
                        }
                        // 告知界面 vip 状态是否与请求前不同
                        view.onVipStatusChanged(isVipBefore != vipStatus.svip);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (view != null) {
                            // A failed fetch still lets the view redraw, reporting no change.
                            view.onVipStatusChanged(false);
                        }
                    }
                });
    }
}
