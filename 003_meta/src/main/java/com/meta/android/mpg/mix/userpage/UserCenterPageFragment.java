/*
 * A page of type 1 named "UserCenter" whose createFragment maps a position code to the child
 * screen to show: real-name, message list, web content, recommended games, or the user-center
 * home.
 */
package com.meta.android.mpg.mix.userpage;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.mix.page.BasePage;
import com.meta.android.mpg.mix.message.MessageListFragment;
import com.meta.android.mpg.mix.realname.RealNameFragment;
import com.meta.android.mpg.mix.ffgg44s.MoreRecGameFragment;
import com.meta.android.mpg.mix.menu.UserCenterFragment;
import com.meta.android.mpg.web.WebFragment;

/**
 * 承载用户中心、实名认证、消息中心、网页内容、推荐游戏界面
 */
public class UserCenterPageFragment extends BasePage {

    public static UserCenterPageFragment newInstance() {
        return new UserCenterPageFragment();
    }

    @Override
    protected String getPageName() {
        return "UserCenter";
    }

    @Override
    public Fragment createFragment(int position, Bundle extras) {
        Fragment child;
        // Codes 2 to 5 pick specific screens, and any other code falls back to the user-center
        // home.
        switch (position) {
            case 2:
                child = RealNameFragment.newInstance();
                break;
            case 3:
                // Passes this page's current view width, so the view must already exist when this
                // code is requested.
                child = MessageListFragment.newInstance(getView().getWidth());
                break;
            case 4:
                // extras must be non-null; the content and title come from EXTRA_CONTENT and
                // EXTRA_TITLE, with an empty string as the first argument.
                child = WebFragment.newContentInstance("", extras.getString("EXTRA_CONTENT"), extras.getString("EXTRA_TITLE"));
                break;
            case 5://推荐游戏界面
                child = MoreRecGameFragment.newInstance();
                break;
            default:
                child = UserCenterFragment.newInstance();
                break;
        }
        return child;
    }

    @Override
    protected int getPageType() {
        return 1;
    }
}
