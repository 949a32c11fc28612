package com.meta.android.mpg.mix.menu;

/**
 * What the user center page asks of its presenter.
 */
public interface MenuContract {

    void loadUserInfo();

    void buildMenu();

    void checkLoginStatus();
}
