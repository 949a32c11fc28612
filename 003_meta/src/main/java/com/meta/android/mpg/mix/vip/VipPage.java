/*
 * Page of type 1, named "VipMain", that builds its content fragment from the requested page type.
 * Type 100 gives a web content fragment; every other type gives the svip home fragment.
 */
package com.meta.android.mpg.mix.vip;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.mix.svip2.SVipHomeFragment;
import com.meta.android.mpg.mix.page.BasePage;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.web.WebFragment;

public class VipPage extends BasePage {

    @Override
    protected int getPageType() {
        return 1;
    }

    public static VipPage newInstance() {
        return new VipPage();
    }

    @Override
    protected String getPageName() {
        return "VipMain";
    }

    @Override
    public Fragment createFragment(int pageType, Bundle args) {
        switch (pageType) {
            case 100:
                // Loads the url of model-store item 81 into a web content fragment, with an empty
                // second argument and a fixed title.
                Fragment fragment = WebFragment.newContentInstance(
                        SdkCore.getInstance().getModelStore().getItem(81).url, "", "金钻特权");
                return fragment;
            default:
                return SVipHomeFragment.newInstance();
        }
    }
}
