package com.meta.android.mpg.mix.gamemenu;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.shared.data.model.MenuItem;

import java.util.List;

public interface MenuView extends MvpView {

    /**
     * The menu tabs, and the one to open.
     */
    void showMenus(List<MenuItem> items, int selectedIndex);
}
