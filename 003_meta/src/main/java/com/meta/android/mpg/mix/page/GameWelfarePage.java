/*
 * Picks the content of the game welfare page by type. Types 100 and 101 open a web page whose
 * address comes from the shared ModelStore config; any other type shows the native
 * GameWelfareFragment.
 */
package com.meta.android.mpg.mix.page;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.welfare.home.GameWelfareFragment;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.page.BasePage;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.shared.data.model.ModelStore;
import com.meta.android.mpg.web.WebFragment;

/**
 * 游戏福利页面
 */
public class GameWelfarePage extends BasePage {

    /**
     * Type 100 uses config item 61 and the gift-bag title; any other type, here 101, uses item 76
     * and the coupon title. The game id parameter is appended before the size parameter.
     */
    private Fragment buildFragment(int type) {
        ModelStore game = SdkCore.getInstance().getModelStore();
        // 100 为礼包, 其余为优惠券
        int configType = type == 100 ? 61 : 76;
        String url = game.getItem(configType).url;

        String newSizeUrl = GameUrls.appendGameIdParam(url);

        Fragment fragment = WebFragment.newContentInstance(GameUrls.appendSizeParam(newSizeUrl), "",
                ResourceUtils.getString(type == 100 ? "mpg_my_gift_bag" : "mpg_my_coupon"));

        return fragment;
    }

    public static GameWelfarePage newInstance() {
        return new GameWelfarePage();
    }

    @Override
    protected String getPageName() {
        return "GameWelfare";
    }

    @Override
    public Fragment createFragment(int type, Bundle bundle) {
        if (type == 100 || type == 101) {
            return buildFragment(type);
        } else {
            return GameWelfareFragment.newInstance();
        }
    }

    @Override
    protected int getPageType() {
        return 1;
    }
}
