/*
 * Drives the user-center page. loadUserInfo pushes the current account to the view. buildMenu
 * assembles the menu entries from account state, the init config and host toggles, shows them,
 * then asks for the first unread message to set the message badge. Each view update is skipped
 * when the view is null. A failed unread query is ignored, which leaves the badge as it was.
 */
package com.meta.android.mpg.mix.menu;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.hostinvoke.SdkInvoker;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心页 Presenter
 */
public class UserCenterPresenter extends BasePresenter<UserCenterView> implements MenuContract {

    /**
     * Holds the account snapshot from the last loadUserInfo call; buildMenu does not use it and
     * reads the account again.
     */
    public AccountInfo userInfo;
    /**
     * Used only to fetch the first unread message for the badge.
     */
    private MessageManager loginStatusChecker = new MessageManager();

    public UserCenterPresenter(UserCenterView view) {
        super(view);
    }

    /**
     * 判断是否展示推荐入口
     */
    private boolean shouldShowRecommend() {
        // Both the init-config flag and recommendation availability must be true; if either is
        // false, the entry is hidden.
        return SdkCore.getInstance().getInitConfig().showGameRecList && SdkLocator
            .getInstance().isRecommendAvailable();
    }

    /**
     * 用户信息
     */
    public void loadUserInfo() {
        userInfo = AccountManager.getInstance().getAccount();
        if (view != null) {
            ((UserCenterView) view).showAccountInfo(userInfo);
        }
    }

    /**
     * 二级菜单
     */
    public void buildMenu() {
        // Entries are added in display order and identified by id rather than position; for
        // example, the reward-ad entry uses id 10 in both its on and off forms.
        List<MenuItem> items = new ArrayList<>();
        AccountInfo accountInfo = AccountManager.getInstance().getAccount();

        // 游戏推荐菜单
        if (shouldShowRecommend()) {
            items.add(createMenuItem(ResourceHelper.getString("mpg_more_recommend"),
                 ResourceHelper.getDrawableId("mpg_ic_more_rec"), 9));
        }

        //消息中心
        items.add(
            createMenuItem(ResourceHelper.getString("mpg_message_center"),
                ResourceHelper.getDrawableId("mpg_ic_message"), 7));

        // A user counts as registered only with a non-empty account name and account security
        // enabled; otherwise the password and phone entries are left out.
        boolean isRegisterUser = !StringUtils.isEmpty(accountInfo.account) && SdkLocator.getInstance().isAccountSecurityEnabled();
        //已绑定游戏账号，才显示“修改密码、绑定（修改）手机”菜单
        if (isRegisterUser) {
            //修改密码
            items.add(
                createMenuItem(ResourceHelper.getString("mpg_modify_password"),
                    ResourceHelper.getDrawableId("mpg_ic_modify_password"),
                    1));
            //绑定手机
            String bindMobileText = accountInfo.bindPhone ? "修改绑定手机" : "绑定手机";
            items.add(
                createMenuItem(bindMobileText,
                    ResourceHelper.getDrawableId("mpg_bind_account"),
                    2));
        }
        //实名信息
        if (accountInfo.bindIdCard) {
            // Exactly one real-name entry is always added: id 3 when an ID card is bound, id 8
            // when it is not.
            items.add(createMenuItem(ResourceHelper.getString("mpg_see_real_name"),
                ResourceHelper.getDrawableId("mpg_ic_real_name_info"),
                3));
        } else {
            items.add(createMenuItem(ResourceHelper.getString("mpg_go_real_name"),
                ResourceHelper.getDrawableId("mpg_ic_real_name_info"),
                8));
        }

        //录屏
        items.add(createMenuItem(ResourceHelper.getString("mpg_screen_record"),
            ResourceHelper.getDrawableId("mpg_ic_screen_record"), 6));

        // 客服
        items.add(
            createMenuItem(ResourceHelper.getString("mpg_customer_service_center"),
                ResourceHelper.getDrawableId("mpg_ic_online__customer_service"),
                4));


        // 激励广告
        if (SdkInvoker.canShowRewardAd()) {
            // The reward-ad entry appears only when ads can be shown; its title and icon reflect
            // the current toggle state.
            if (SdkInvoker.isOpenGameRewardAdToggle()) {

                // 激励广告开关开
                items.add(
                    createMenuItem("激励广告:开",
                        ResourceHelper.getDrawableId("mpg_ic_ad_toggle_open"), 10));
            } else {

                // 激励广告开关关
                items.add(
                    createMenuItem("激励广告:关",
                        ResourceHelper.getDrawableId("mpg_ic_ad_toggle_close"),
                        10));
            }
        }

        if (view != null) {
            ((UserCenterView) view).showMenuItems(items);
        }

        // Called after showMenuItems, so the badge update reaches the view after the items do.
        checkLoginStatus();
    }

    private MenuItem createMenuItem(String title, int iconRes, int id) {
        MenuItem item = new MenuItem();
        item.title = title;
        item.iconRes = iconRes;
        item.id = id;
        return item;
    }

    /**
     * 查询消息并刷新角标状态
     */
    public void checkLoginStatus() {
        loginStatusChecker.fetchFirstUnread(new DataCallback<PlayerMessage>() {
            @Override
            public void onSuccess(PlayerMessage message) {
                // A non-null message means an unread one exists and the badge is shown; null hides
                // it.
                if (view != null) {
                    ((UserCenterView) view).updateMessageBadge(message != null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // no-op
            }
        });
    }

    /**
     * 菜单项
     */
    static class MenuItem {

        String title;
        int iconRes;
        int id;
        /**
         * Each new item starts with its badge hidden.
         */
        boolean badgeVisible = false;
    }
}
