/*
 * Binds a link welfare entry into a list row with an icon, title, description and status label. It
 * tags the row so clicks reach the adapter's listener together with the item. Its static helpers
 * are shared: CdKeyItem also uses getIconUrl, and getStatusText and getStatusColor map an activity
 * status to the label's string resource and color.
 */
package com.meta.android.mpg.mix.coupon3;

import static com.meta.android.mpg.foundation.internal.ResourceUtils.getId;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meta.android.mpg.account.internal.data.model.welfare.ActStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.delegate.ItemDelegate;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ImageLoader;

public class LinkItem implements ItemDelegate<WelfareInfo> {

    /**
     * The header shows only when this flag and the item's showTitle are both true.
     */
    private boolean titleVisible;

    public LinkItem(WelfareAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private WelfareAdapter.OnItemClickListener clickListener;

    /**
     * Forwards row clicks with the WelfareInfo read back from the view's tag. A click is ignored
     * when there is no listener or the tag is not a WelfareInfo.
     */
    private SafeClickListener safeClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (clickListener != null) {
                Object tag = v.getTag();
                if (tag instanceof WelfareInfo) {
                    clickListener.onItemClick(v, (WelfareInfo) tag);
                }
            }
        }
    };

    /**
     * Prefers the item's own icon, then the first award's iconUrl. It returns an empty string
     * rather than null when neither is set, and the item itself must not be null.
     */
    public static String getIconUrl(WelfareInfo welfareInfo) {
        String iconUrl = "";
        if (!TextUtils.isEmpty(welfareInfo.icon)) {
            iconUrl = welfareInfo.icon;
        } else if (welfareInfo.awardList != null && !welfareInfo.awardList.isEmpty()) {
            if (welfareInfo.awardList.get(0).iconUrl != null) {
                iconUrl = welfareInfo.awardList.get(0).iconUrl;
            }
        }
        return iconUrl;
    }

    /**
     * Returns -1 for a not-started activity, the in-progress string id for HAS_GET or NOT_GET, and
     * the ended string id for any other status.
     */
    public static int getStatusText(int activityStatus) {
        int statusText = -1;
        if (activityStatus == ActStatus.NOT_START.getStatus()) {
            statusText = -1;
        } else if (activityStatus == ActStatus.HAS_GET.getStatus()
                || activityStatus == ActStatus.NOT_GET.getStatus()) {
            statusText = ResourceUtils.getStringId("mpg_under_way");
        } else {
            statusText = ResourceUtils.getStringId("mpg_already_end");
        }
        return statusText;
    }

    /**
     * HAS_GET and NOT_GET are orange; not-started, ended and every other status share the grey.
     */
    public static int getStatusColor(int activityStatus) {
        String statusColor = "#AAAAAA";
        if (activityStatus == ActStatus.HAS_GET.getStatus()
                || activityStatus == ActStatus.NOT_GET.getStatus()) {
            statusColor = "#FF7310";
        } else {
            statusColor = "#AAAAAA";
        }
        return Color.parseColor(statusColor);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_game_assistant_item_link");
    }

    @Override
    public boolean isForViewType(WelfareInfo item, int position) {
        return item.isLinkType();
    }

    @Override
    public void convert(ViewHolder holder, WelfareInfo data, int position) {
        String iconUrl = getIconUrl(data);

        holder.setText(getId("tv_group_title"), data.groupText + " (" + data.totalCountGroup + ")");
        holder.setVisible(getId("ll_parent_title"), titleVisible && data.showTitle);

        ImageLoader.load((ImageView) holder.getView(getId("iv_img")),
                iconUrl,
                8);
        holder.setText(getId("tv_title"), TextUtils.isEmpty(data.name) ? "" : data.name);
        holder.setText(getId("tv_time"), TextUtils.isEmpty(data.actDesc) ? "" : data.actDesc);
        int statusText = getStatusText(data.activityStatus);
        // Any non-positive id gives empty text, so not-started activities show no label while
        // still getting the grey color.
        holder.setText(getId("tv_status"), statusText > 0 ? AppContext.getContext().getString(statusText) : "");
        holder.setTextColor(getId("tv_status"), getStatusColor(data.activityStatus));
        // The tag is set before the listener so that each click reads the item bound to this row.
        holder.getView(getId("rl_parent_content")).setTag(data);
        holder.setOnClickListener(getId("rl_parent_content"), safeClickListener);
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }
}
