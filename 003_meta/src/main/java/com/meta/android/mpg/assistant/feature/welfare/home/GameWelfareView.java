package com.meta.android.mpg.assistant.feature.welfare.home;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

public interface GameWelfareView extends MvpView {

    void showWelfareList(List<WelfareGroup> welfareGroups);

    /**
     * The welfare of activityId was received.
     */
    void updateJoinInfo(WelfareJoinInfo joinData, String activityId);

    /**
     * The welfare asks for a captcha before it can be received.
     */
    void openCaptcha(WelfareInfo data);

    /**
     * Receiving needs a real-name verified account.
     */
    void openRealName(WelfareInfo data);
}
