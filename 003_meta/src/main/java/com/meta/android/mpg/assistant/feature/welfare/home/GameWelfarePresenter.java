package com.meta.android.mpg.assistant.feature.welfare.home;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.mvp.MvpPresenter;

public interface GameWelfarePresenter extends MvpPresenter {

    void loadData();

    /**
     * Starts receiving: real name first, then the captcha when the welfare asks for one.
     */
    void receiveWelfare(WelfareInfo item);

    /**
     * Receives the welfare; verifyToken is the passed captcha's token, or null.
     */
    void joinWelfare(WelfareInfo item, String verifyToken);
}
