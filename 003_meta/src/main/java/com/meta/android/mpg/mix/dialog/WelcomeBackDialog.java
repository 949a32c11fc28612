/*
 * Briefly shows a "welcome back" banner with the current account's nickname. It sits at the top
 * center, just below the status bar, and its width is 90% of the shorter screen side, so it fits
 * in both portrait and landscape.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceIds;
import com.meta.android.mpg.mix.popup.BasePopup;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public final class WelcomeBackDialog extends BasePopup {

    private WelcomeBackDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity) {
        new WelcomeBackDialog(activity).showBriefly();
    }

    @Override public void initView() {
        TextView content = (TextView) contentView.findViewById(ResourceIds.getId("contentTv"));
        // The nickname is read from the current account when the view is set up, and is inserted
        // into the mpg_welcome_back format string.
        String nickName = AccountManager.getInstance().getAccount().nickname;
        content.setText(ResourceIds.formatString("mpg_welcome_back", new Object[]{nickName}));
    }

    @Override public int getGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Offsetting by the status bar height keeps the banner from sitting under the status bar.
     */
    @Override public int getY() {
        return ScreenUtils.getStatusBarHeight(AppContext.getContext());
    }

    @Override public int getWidth() {
        // On a 1080 by 2340 screen the shorter side is 1080, so the width is 972.
        return (int) (Math.min(
            ScreenUtils.getScreenWidth(AppContext.getContext()),
            ScreenUtils.getScreenHeight(AppContext.getContext())
        ) * 0.9);
    }

    @Override public int getLayoutId() {
        return ResourceIds.getLayoutId("mpg_account_view_loading");
    }
}
