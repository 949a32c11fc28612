package com.meta.android.mpg.mix.svip2;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

public interface SVipHomeView extends MvpView {

    void showWelfare(List<WelfareGroup> welfareList);

    /**
     * changed: the SVIP state differs from the one known before the request.
     */
    void onVipStatusChanged(boolean changed);
}
