/*
 * Builds the menu list for a MenuView. The user-center entry comes first, an SVIP entry follows
 * when the VIP level is high enough, and the items from the init config come after them. Entries
 * with an unknown type, or that need a token while the token is invalid, are dropped. One entry is
 * then marked selected, and the list and index go to the view. Each requestMenus call rebuilds the
 * list synchronously.
 */
package com.meta.android.mpg.mix.gamemenu;

import android.text.TextUtils;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.vip.VipLevelChecker;
import com.meta.android.mpg.shared.data.model.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameMenuPresenter extends BasePresenter<MenuView> implements MenuPresenter {

    public GameMenuPresenter(MenuView view) {
        super(view);
    }

    private void loadMenus(String selectedType) {
        // May be null when the config has no menus; it is then skipped.
        List<MenuItem> items = SdkCore.getInstance().getInitConfig().menuList;

        List<MenuItem> menuList = new ArrayList<>();
        //用户中心
        MenuItem accountItem = createUserCenterMenu();
        // Only its type is set, with no title or icons.
        menuList.add(accountItem);
        //svip空间
        if (VipLevelChecker.isVipLevelEnough()) {
            MenuItem item = createSvipMenu();
            menuList.add(item);
        }

        if (items != null) {
            // Config items are added by reference, so the selected flags set below are written
            // onto the shared config objects and remain there between calls.
            menuList.addAll(items);
        }

        removeUnavailable(menuList);

        // Runs after removal so the index refers to the filtered list.
        int selectedIndex = findSelectedIndex(menuList, selectedType);

        // The view is checked for null before showMenus is called on it.
        MvpView mvpView = view;
        if (mvpView != null) {
            ((MenuView) mvpView).showMenus(menuList, selectedIndex);
        }
    }

    /**
     * 找出选中的menu下标：
     * - 指定了menu type时取匹配的menu
     * - 否则取首个menu
     */
    private int findSelectedIndex(List<MenuItem> items, String targetKey) {
        // Example: with types [a, b, c] and key "b", the result is 1 and b is selected. With no
        // match, all flags are cleared, and the check after the loop selects item 0 and returns 0.
        // With an empty key, only item 0 is selected. When several items match, the index of the
        // last one is returned.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            if (TextUtils.isEmpty(targetKey)) {
                item.selected = (i == index);

            } else if (item.type.equals(targetKey)) {
                index = i;
                item.selected = true;

            } else {
                item.selected = false;
            }
        }
        // An empty list returns 0 and no item is marked.
        if (!items.isEmpty()) {
            items.get(index).selected = true;
        }
        return index;
    }

    private MenuItem createSvipMenu() {
        MenuItem item = new MenuItem();
        item.type = MenuType.S_VIP.getType();
        item.title = ResourceHelper.getStringResource("mpg_svip_special_area");
        item.iconResId = ResourceHelper.getDrawableId("mpg_icon_menu_vip");
        item.selectedIconResId = ResourceHelper.getDrawableId("mpg_icon_menu_vip_selected");
        return item;
    }

    private MenuItem createUserCenterMenu() {
        MenuItem accountItem = new MenuItem();
        accountItem.type = MenuType.USER_CENTER.getType();
        return accountItem;
    }

    private void removeUnavailable(List<MenuItem> menuList) {
        // Removing through the iterator deletes entries while traversing without a
        // ConcurrentModificationException.
        Iterator<MenuItem> iterator = menuList.iterator();
        while (iterator.hasNext()) {
            MenuItem menu = iterator.next();
            MenuType type = MenuType.getMenuType(menu.type);
            if (type == null || isBlockedByToken(type)) {
                iterator.remove();
            }
        }
    }

    private boolean isBlockedByToken(MenuType type) {
        // An entry is blocked only when the token is invalid and its type needs token support.
        return !SdkConfig.getInstance().isTokenValid() && type.isNeedSupportToken();
    }

    public void requestMenus(String selectType) {
        loadMenus(selectType);
    }
}
