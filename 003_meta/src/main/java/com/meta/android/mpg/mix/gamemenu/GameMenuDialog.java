/*
 * Shows the in-game menu as a dialog anchored to the left edge. The list on its left comes from
 * GameMenuPresenter, and the page for the selected entry fills a child container. onCreate reads
 * an optional preselected menu type and subscribes to events 1005 and 1002. setupViews builds the
 * adapter, and onFirstShow then asks the presenter for menus, which come back through showMenus
 * and open the selected page. Clicks go through onMenuItemSelected: external entries are
 * highlighted briefly, while other entries swap the page and move the selection. Either subscribed
 * event dismisses the dialog, and any dismissal shows the floating balls again.
 */
package com.meta.android.mpg.mix.gamemenu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.menu.MenuAdapter;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.gamecircle.GameCirclePageFragment;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.userpage.UserCenterPageFragment;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.vip.VipPage;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.MenuItem;
import com.meta.android.mpg.web.WebFragment;

import java.util.List;
import java.util.Objects;

public class GameMenuDialog extends BaseMvpDialogFragment<GameMenuPresenter> implements MenuView,
        EventListener {
    public static final String TAG = GameMenuDialog.class.getSimpleName();
    /**
     * Bundle key for the menu type to preselect; show writes it only when given a non-empty type.
     */
    private static final String KEY_SELECT_MENU_TYPE = "key_select_menu_type";

    /**
     * Stays null when no arguments were set, and the presenter then selects the first item.
     */
    private String menuType;
    private MenuAdapter adapter;

    /**
     * Runs in onCreate, so menuType is ready before onFirstShow passes it to the presenter.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            menuType = bundle.getString(KEY_SELECT_MENU_TYPE);
        }
    }

    /**
     * True only when the init config marks SVIP and the stored "key_need_refresh_svip" flag is
     * set; onFirstShow then refetches VIP status and rebuilds the menu.
     */
    private boolean isSvipRefreshNeeded() {
        return SdkCore.getInstance().getInitConfig().isSvip() &&
                PrefsUtil.getBoolean2(getActivity(), "key_need_refresh_svip", false);
    }

    /**
     * Stops at the first GAME_CIRCLE entry; the result only decides whether the community-tab
     * impression is reported.
     */
    private boolean containsGameCircle(List<MenuItem> items) {
        boolean result = false;
        for (MenuItem item : items) {
            if (MenuType.GAME_CIRCLE.getType().equals(item.type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * After 200 ms on the main thread, brings the activity to the front and clears the temporary
     * highlight. If the activity is gone or finishing, nothing is posted and the item keeps its
     * highlight.
     */
    private void refreshAfterDelay(final MenuItem menuItem) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ThreadUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppJumpUtil.bringToFront(getActivity());
                    menuItem.selected = false;
                    adapter.notifyDataSetChanged();
                }
            }, 200);
        }
    }

    /**
     * index is the list position and also the item's index in adapter.getItems(), which lets the
     * loop below keep a single selection.
     */
    private void onMenuItemSelected(MenuItem item, int index) {
        if (item == null) return;

        EventReporter.reportFloatingMenuClick(item.title);

        // External entries never replace the content page; they are only highlighted until
        // refreshAfterDelay resets them.
        if (item.isExternal()) {
            EventReporter.reportClickCommunityTab();
            if (!item.selected) {
                item.selected = true;
                adapter.notifyDataSetChanged();
            }

            refreshAfterDelay(item);

        } else {
            if (!item.selected) { //非外链类型 未选中时才重新创建界面
                showMenuContent(item);
            }

            // Marks only the clicked position as selected and clears every other item, so one item
            // is selected after a click.
            List<MenuItem> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                MenuItem menuItem = items.get(i);
                menuItem.selected = (i == index);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showMenuContent(MenuItem item) {
        // With no live activity, no fragment transaction is started.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (Objects.equals(item.type, MenuType.LECOIN.getType())) { //乐币
            EventReporter.reportLecoinPageShow();
        }

        Fragment child = createMenuFragment(item);

        // commitAllowingStateLoss lets the swap go through even after the activity saved its
        // state, at the cost of the change being lost if that state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(ResourceHelper.getId("fl_container"), child)
                .commitAllowingStateLoss();
    }

    /**
     * USER_CENTER, S_VIP and GAME_CIRCLE get native pages, and every other type (LECOIN included)
     * becomes a web page. The presenter has already removed items whose type is unknown.
     */
    private Fragment createMenuFragment(MenuItem item) {
        MenuType type = MenuType.getMenuType(item.type);

        Fragment child;
        switch (type) {
            case USER_CENTER:
                child = UserCenterPageFragment.newInstance();
                break;
            case S_VIP:
                child = VipPage.newInstance();
                break;
            case GAME_CIRCLE:
                child = GameCirclePageFragment.newInstance();
                break;
            default:
                child = createWebMenuFragment(item.url, item.title, item.type);
        }
        return child;
    }

    private WebFragment createWebMenuFragment(String url, String title, String type) {
        if (Objects.equals(type, MenuType.LECOIN.getType())) { //如果是乐币，则从ModelStore取LeCoin链接
            // For LeCoin, the model store's URL is used in place of the menu item's own url.
            url = SdkCore.getInstance().getModelStore().getItem(71/*TYPE_LECOIN*/).url;
        }

        // Adds gameid, then source=sdk unless a source is already present, and finally size=small.
        String newUrl = GameUrls.appendSizeParam(GameUrls.appendGameIdParam(url));
        return WebFragment.newUrlInstance(newUrl, title, type);
    }

    /**
     * Passes no preselection, so the first menu item opens.
     */
    public static void show(FragmentManager fm, DismissListener listener) {
        show(fm, null, listener);
    }

    public static void show(FragmentManager fm, String menuTypeKey, DismissListener listener) {
        GameMenuDialog dialog = new GameMenuDialog();
        // A null or empty key leaves the arguments unset, so menuType stays null.
        if (!TextUtils.isEmpty(menuTypeKey)) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SELECT_MENU_TYPE, menuTypeKey);
            dialog.setArguments(bundle);
        }
        dialog.setDismissListener(listener);
        dialog.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        ScreenUtils.setFullScreen(getActivity());
        ScreenUtils.adaptScreen(getActivity());

        //监听账号相关事件
        EventCenter center = EventCenter.getInstance();
        // Paired with the removals in onDestroy so the shared EventCenter does not keep this
        // dialog after it is destroyed; onEvent dismisses on either id.
        center.addSpecificListener(1005, this);
        center.addSpecificListener(1002, this);

        EventReporter.reportBoxShow();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventCenter center = EventCenter.getInstance();
        center.removeSpecificListener(1005, this);
        center.removeSpecificListener(1002, this);
        super.onDestroy();
    }

    @Override
    protected int getThemeRes() {
        return ResourceHelper.getStyleId(getActivity(), "MpgSDKDialogFragmentStyleNotDim");
    }

    @Override
    protected int getAnimationStyle() {
        return ResourceHelper.getStyleId(getActivity(), "MpgTranslateLeftAnimationStyle");
    }

    @Override
    protected int getGravity() {
        // Left edge, vertically centred, which matches the slide-from-left animation style.
        return Gravity.CENTER_VERTICAL | Gravity.LEFT;

    }

    @Override
    public void showMenus(List<MenuItem> items, int selectedIndex) {
        // The list data is updated even when the check below stops the content page from being
        // shown.
        adapter.setItems(items);

        if (containsGameCircle(items)) { //包含游戏圈tab
            EventReporter.reportShowCommunityTab();
        }

        // The content page is only opened while the fragment is attached to an activity.
        if (getActivity() == null || !isAdded()) return;
        MenuItem item = items.get(selectedIndex);
        showMenuContent(item);
    }

    @Override
    protected int getDefaultWidth() {
        // 340 dp wide and 318 dp high, converted to pixels with the app context.
        return PixelConverter.dpToPx(getAppContext(), 340);
    }

    @Override
    protected int getHeight() {
        return PixelConverter.dpToPx(getAppContext(), 318);
    }

    @Override
    protected GameMenuPresenter createPresenter() {
        return new GameMenuPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_account_game_menu_dialog");
    }

    @Override
    protected void onFirstShow() {
        // The menu loads once on first show. When an SVIP refresh is needed, it loads again only
        // after a non-null VIP status arrives, and a failure keeps the first list.
        presenter.requestMenus(menuType);
        if (isSvipRefreshNeeded()) {
            AccountManager.getInstance().fetchVipStatus(new DataCallback<VipStatus>() {
                @Override
                public void onSuccess(VipStatus vipStatus) {
                    if (vipStatus != null) {
                        presenter.requestMenus(menuType);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    protected void setupViews() {
        ListView listView = (ListView) getView().findViewById(ResourceHelper.getId("list_view"));
        // A transparent selector means the only highlight is the one the adapter draws from each
        // item's selected flag.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new MenuAdapter(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position serves both to look up the item and as its selection index.
                MenuItem item = (MenuItem) adapter.getItem(position);
                onMenuItemSelected(item, position);
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Both subscribed events close the menu, and any other id is ignored.
        switch (event.getId()) {
            case 1005:
            case 1002:
                dismiss();
                break;
        }
    }

    /**
     * adapter is null until setupViews runs, so calls before then do nothing.
     */
    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing the menu by any route shows the floating balls again.
        FloatBallController.getInstance().showAll();
    }
}
