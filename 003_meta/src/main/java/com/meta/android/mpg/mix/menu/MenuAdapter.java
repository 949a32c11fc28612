/*
 * Renders a menu list in one row layout, sizing and padding each row from design values scaled to
 * the screen. The user-center entry shows the account avatar, plus a ring and a VIP badge when
 * VipLevelChecker allows. Other entries show a title and an icon whose color, weight and image
 * change when selected. Screen metrics are read once in the constructor, so all later binds use
 * those values.
 */
package com.meta.android.mpg.mix.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.vip.VipLevelChecker;
import com.meta.android.mpg.shared.data.model.MenuItem;

import java.util.ArrayList;
import java.util.Objects;

public class MenuAdapter extends SingleTypeAdapter<MenuItem> {

    private boolean isTablet;
    private int portraitWidth;
    private int landscapeWidth;

    public MenuAdapter(Context context) {
        super(context, ResUtils.getLayoutId("mpg_menu_item"),
                new ArrayList<MenuItem>());
        isTablet = ScreenUtils.isTablet(context);
        portraitWidth = ScreenUtils.getScreenWidth(context);
        landscapeWidth = ScreenUtils.getScreenHeight(context);
    }

    /**
     * The first row gets 10, the last 25 and the rest 8 before scaling. A single-item list takes
     * the first-row value, because position 0 is checked first.
     */
    private int getBottomPadding(int position) {
        int bottom;
        int count = items == null ? 0 : items.size();
        if (position == 0) {
            bottom = 10;
        } else if (position == count - 1) {
            bottom = 25;
        } else {
            bottom = 8;
        }
        return scale(bottom);
    }

    /**
     * Treats the value as measured on a 375-wide design and scales it by the screen width, or by
     * the screen height on tablets. Multiplying before dividing keeps precision; for example, 25
     * on a 1080 width gives 25 * 1080 / 375 = 72, and the integer division drops any fraction.
     */
    private int scale(int originalSize) {
        if (isTablet) {
            // 原始尺寸适配
            return originalSize * landscapeWidth / 375;
        }
        return originalSize * portraitWidth / 375;
    }

    private void setViewSize(View view, int originalWidth, int originalHeight) {
        // The view's layout params must be RelativeLayout.LayoutParams, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int scaledWidth = scale(originalWidth);
        int scaledHeight = scale(originalHeight);
        layoutParams.width = scaledWidth;
        layoutParams.height = scaledHeight;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void convert(ViewHolder helper, MenuItem menuItem, int position) {
        View itemView = helper.getItemView();
        int topPadding = position == 0 ? 9 : 8;
        itemView.setPadding(0, scale(topPadding), 0, getBottomPadding(position));
        ImageView icon = helper.findView(ResUtils.getId("iv_menu"));
        TextView title = helper.findView(ResUtils.getId("tv_title"));
        RelativeLayout parentMenuIcon = helper.findView(ResUtils.getId("rl_parent_menu_icon"));
        ImageView showVip = helper.findView(ResUtils.getId("iv_svip"));
        View avatarCircle = helper.findView(ResUtils.getId("view_avatar_circle"));
        RelativeLayout parentIv = helper.findView(ResUtils.getId("rl_parent_iv"));
        // Rows are reused, so each branch sets every shared view's visibility and size again
        // instead of relying on layout defaults.
        if (Objects.equals(menuItem.type, MenuType.USER_CENTER.getType())) {
            title.setVisibility(View.GONE);

            if (VipLevelChecker.isVipLevelEnough()) {
                setViewSize(parentMenuIcon, 44, 46);
                setViewSize(icon, 40, 40);
                avatarCircle.setVisibility(View.VISIBLE);
                showVip.setVisibility(View.VISIBLE);
                setViewSize(parentIv, 42, 42);
                // Verified accounts get the colored ring and badge, and unverified ones get the
                // gray versions.
                avatarCircle.setBackgroundResource(ResUtils.getDrawableId(AccountManager.getInstance().isVerified() ?
                        "mpg_shape_f5d086_round" : "mpg_shape_dcdcdc_round"));
                showVip.setImageResource(ResUtils.getDrawableId(AccountManager.getInstance().isVerified() ?
                        "mpg_icon_vip" : "mpg_icon_vip_gray"));
            } else {
                setViewSize(parentIv, 42, 42);
                setViewSize(icon, 42, 42);
                avatarCircle.setVisibility(View.GONE);
                setViewSize(parentMenuIcon, 42, 42);
                showVip.setVisibility(View.GONE);
            }

            ImageLoader.load(icon, AccountManager.getInstance().getAccount().avatar);
        } else {
            avatarCircle.setVisibility(View.GONE);
            showVip.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(menuItem.title);
            title.setTextColor(Color.parseColor(menuItem.selected ? "#ff7210" : "#A9A9A9"));
            title.getPaint().setFakeBoldText(menuItem.selected);
            setViewSize(parentMenuIcon, 30, 30);
            setViewSize(parentIv, 30, 30);
            setViewSize(icon, 30, 30);
            int iconResId = menuItem.iconResId;
            // A positive resource id selects the bundled icon resources. Otherwise the icon or
            // iconSelected value is loaded through ImageLoader.
            if (iconResId > 0) {
                icon.setImageResource(menuItem.selected ? menuItem.selectedIconResId : menuItem.iconResId);
            } else {
                ImageLoader.load(icon, menuItem.selected ? menuItem.iconSelected : menuItem.icon,
                        0, null, null, null);
            }
        }
    }
}
