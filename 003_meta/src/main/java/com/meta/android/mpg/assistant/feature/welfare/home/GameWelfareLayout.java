/*
 * Renders welfare groups as a row of tabs over a single list, with an "all" tab that shows every
 * item and one tab per group that filters by group text. setWelfareData flattens the groups into
 * welfareList and builds the tab list along the way, resets the selection to the all tab, rebuilds
 * the tab views and fills the adapter. Tab clicks then change selectedTab and refilter without
 * reloading. Row clicks from the adapter go to openItem or dispatchAction, which report to the
 * WelfareActionListener set by the host, and each tab view carries its name as its tag, which is
 * how styling and clicks find the tab again.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.coupon3.WelfareAdapter;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GameWelfareLayout extends LinearLayout {
    private LinearLayout tabContainer;
    private ListView listView;

    // 数据
    private List<WelfareInfo> welfareList = new ArrayList<>();
    /**
     * Holds the all tab at index 0 followed by one entry per group; it is empty when the last data
     * load had no groups.
     */
    private List<TabItem> tabs = new ArrayList<>();
    private WelfareAdapter adapter;

    // 状态
    private String allTabKey;
    /**
     * Compared by text, so two groups with the same groupText both highlight and share one
     * filtered list.
     */
    private String selectedTab;       // 当前选中 Tab

    private WelfareActionListener actionCallback;

    public GameWelfareLayout(Context context) {
        super(context);
        initView(context);
    }

    public GameWelfareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameWelfareLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * An item is actionable when it can still be received, or when it was received and not yet
     * used; for any other item the action button does nothing.
     */
    private boolean isActionable(WelfareInfo welfareInfo) {
        return welfareInfo.canGetWelfare() || (welfareInfo.hasGotWelfare() && !welfareInfo.hasUsed());
    }

    private void dispatchAction(WelfareInfo welfareInfo) {
        if (!isActionable(welfareInfo)) {
            return;
        }
        // Receiving takes precedence, so an item that can be received goes to onReceive even if
        // hasGotWelfare is also true.
        if (welfareInfo.canGetWelfare()) {
            if (actionCallback != null) {
                actionCallback.onReceive(welfareInfo);
            }
        } else if (welfareInfo.hasGotWelfare()) {
            if (actionCallback != null) {
                actionCallback.onUse(welfareInfo);
            }
        }
    }

    private void openItem(WelfareInfo item) {
        if (actionCallback != null) {
            actionCallback.onItemClick(item);
        }

        // Coupon items only report the click. Other items open a link, taken from jumpUrl for link
        // items and otherwise from the first award's detail URL, and openLink receives null when
        // neither exists.
        if (!item.isCouponType()) {
            String jumpUrl = null;

            if (item.isLinkType()) {
                jumpUrl = item.jumpUrl;
            } else if (item.awardList != null && !item.awardList.isEmpty()) {
                jumpUrl = item.awardList.get(0).awardDetailUrl;
            }
            LogUtils.d("GameWelfareLayout", "onItemClick jumpUrl = " + jumpUrl);

            GameUrls.openLink(getContext(), jumpUrl);
        }
    }

    private void updateTabStyle(TextView textView, View indicator, String tabName) {
        boolean isSelected = selectedTab != null && selectedTab.equals(tabName);

        textView.setTextColor(Color.parseColor(isSelected ? "#FF7210" : "#999999"));
        textView.getPaint().setFakeBoldText(isSelected);
        indicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    private View createTabView(String tabName) {
        // Inflated without a parent, so the tab gets its layout params only when renderTabs adds
        // it.
        View view = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId("mpg_item_tab_welfare"), null);
        TextView textView = view.findViewById(ResUtils.getId("tv_tab_content"));
        View indicator = view.findViewById(ResUtils.getId("view_indicator"));

        textView.setText(tabName);

        view.setOnClickListener(tabClickListener);
        view.setTag(tabName);

        updateTabStyle(textView, indicator, tabName);

        return view;
    }

    private void refreshTabStyles() {
        // Restyles every existing tab in place rather than rebuilding them, so a tab switch keeps
        // the same views.
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = tabContainer.getChildAt(i);
            String tabName = (String) view.getTag();
            TextView textView = view.findViewById(ResUtils.getId("tv_tab_content"));
            View indicator = view.findViewById(ResUtils.getId("view_indicator"));
            updateTabStyle(textView, indicator, tabName);
        }
    }

    private void flattenWelfare(List<WelfareGroup> groupInfos) {
        welfareList.clear();
        tabs.clear();

        if (groupInfos == null || groupInfos.isEmpty()) {
            return;
        }

        // The all tab is added only when there is at least one group, and a group with a null or
        // empty activity list still gets its own tab.
        tabs.add(new TabItem(allTabKey));

        for (WelfareGroup group : groupInfos) {
            // 收集 Tab
            tabs.add(new TabItem(group.groupText));

            // 展平福利列表
            List<WelfareInfo> items = group.activityList;
            if (items != null && !items.isEmpty()) {
                int groupSize = items.size();
                // Example: a group with three items marks only the first with showTitle and sets
                // totalCountGroup to 3 on all three; its groupText is copied onto each item so it
                // can be filtered later.
                for (int i = 0; i < groupSize; i++) {
                    WelfareInfo item = items.get(i);
                    item.groupText = group.groupText;
                    item.showTitle = (i == 0);
                    item.totalCountGroup = groupSize;
                    welfareList.add(item);
                }
            }
        }
    }

    private LinearLayout.LayoutParams getTabItemLayoutParam() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each tab gets a fresh params object with a fixed 36dp height and content width.
        param.height = ScreenUtils.dpToPx(AppContext.AppContext(), 36.0F);
        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        return param;
    }

    private void renderTabs() {
        tabContainer.removeAllViews();
        for (TabItem tab : tabs) {
            View tabView = createTabView(tab.title);
            tabContainer.addView(tabView, getTabItemLayoutParam());
        }
    }

    private List<WelfareInfo> getShowWelfareList() {
        List<WelfareInfo> showList = new ArrayList<>();
        // Filtering keeps welfareList's order, so items stay grouped as they were flattened.
        if (allTabKey.equals(selectedTab)) {
            showList.addAll(welfareList);
        } else {
            for (WelfareInfo item : welfareList) {
                if (item.groupText != null && item.groupText.equals(selectedTab)) {
                    showList.add(item);
                }
            }
        }
        return showList;
    }

    private void refreshList() {
        // Group titles are shown only on the all tab, where items from several groups are mixed.
        adapter.setTitleVisible(selectedTab != null && selectedTab.equals(allTabKey));
        adapter.setItems(getShowWelfareList());
    }

    private SafeClickListener tabClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            String tabName = (String) v.getTag();
            // A click on the tab that is already selected, or on a tab without a name, changes
            // nothing.
            if (tabName != null && !tabName.equals(selectedTab)) {
                selectedTab = tabName;
                refreshTabStyles();
                refreshList();
            }
        }
    };

    public void setFromVipWelfare(boolean isVipMode) {
        if (adapter != null) {
            adapter.setCompact(isVipMode);
        }
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);
        // selectedTab starts on the all tab, so the first refreshList shows everything.
        allTabKey = ResUtils.getString("mpg_all");
        selectedTab = allTabKey;

        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_game_assistant_layout_game_welfare"), this);
        tabContainer = findViewById(ResUtils.getId("ll_tab"));
        listView = findViewById(ResUtils.getId("list_view"));

        adapter = new WelfareAdapter(getContext(), new WelfareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WelfareInfo welfareInfo) {
                // Clicks are routed by the id of the clicked child: the row body opens the item,
                // the action button dispatches receive or use, and any other id is ignored.
                int viewId = view.getId();
                if (viewId == ResUtils.getId("rl_parent_content")) {
                    openItem(welfareInfo);
                } else if (viewId == ResUtils.getId("tv_action")) {
                    dispatchAction(welfareInfo);
                }
            }
        });

        listView.setAdapter(adapter);
    }

    public void setWelfareData(List<WelfareGroup> welfareGroups) {
        flattenWelfare(welfareGroups);
        // Every load resets the selection to the all tab, even if another tab was selected before.
        selectedTab = allTabKey;
        renderTabs();
        refreshList();
    }

    public void updateJoinInfo(String activityId, WelfareJoinInfo data) {
        WelfareInfo item = null;
        // Searches the adapter's items rather than welfareList, and the first matching activityId
        // wins; with no match, nothing is updated or redrawn.
        List<WelfareInfo> welfareInfos = adapter.getItems();
        for (WelfareInfo info : welfareInfos) {
            if (info.activityId != null && info.activityId.equals(activityId)) {
                item = info;
                break;
            }
        }

        if (item == null) {
            return;
        }

        item.updateJoinData(data);

        adapter.notifyDataSetChanged();
    }

    public void setOnActionCallback(WelfareActionListener actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * onItemClick fires on every row-body click, while onReceive and onUse fire only for
     * actionable items, through the action button.
     */
    public interface WelfareActionListener {
        void onReceive(WelfareInfo item);

        void onUse(WelfareInfo item);

        void onItemClick(WelfareInfo item);
    }

    private static class TabItem {
        public String title;

        public TabItem(String title) {
            this.title = title;
        }
    }
}
