package com.meta.android.mpg.mix.menu;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

public interface UserCenterView extends MvpView {

    void showAccountInfo(AccountInfo accountInfo);

    void showMenuItems(List<UserCenterPresenter.MenuItem> menuItemList);

    /**
     * Shows or hides the red dot of the message center entry.
     */
    void updateMessageBadge(boolean hasBadge);
}
