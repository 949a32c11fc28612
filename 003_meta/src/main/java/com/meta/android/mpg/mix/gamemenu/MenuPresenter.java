package com.meta.android.mpg.mix.gamemenu;

public interface MenuPresenter {

    /**
     * Builds the menu tabs; selectType picks the tab to open, or the first when empty.
     */
    void requestMenus(String selectType);
}
