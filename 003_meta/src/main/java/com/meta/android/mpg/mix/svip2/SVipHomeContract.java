package com.meta.android.mpg.mix.svip2;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

public interface SVipHomeContract extends MvpPresenter {

    /**
     * The SVIP welfare groups.
     */
    void loadWelfare();

    /**
     * The player's SVIP state, fetched again.
     */
    void loadVipStatus();
}
