package com.meta.android.mpg.shared.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebPageConfig {

    public static Map<Integer, WebPage> defaultItems;

    static {
        defaultItems = new HashMap<>();
        defaultItems.put(61, new WebPage(61, "我的礼包", "https://app-v6.portal.example/giftprops.html"));
        defaultItems.put(76, new WebPage(76, "我的优惠券", "https://app-v6.portal.example/minecoupon.html"));
        defaultItems.put(70, new WebPage(70, "乐币充值", "https://app-v6.portal.example/rechargeleicon.html"));
        defaultItems.put(71, new WebPage(71, "我的乐币", "https://app-v6.portal.example/minelb.html"));
        defaultItems.put(81, new WebPage(81, "金钻特权", "https://app-v6.portal.example/userprivacy/lianyun/privilege.html"));
        defaultItems.put(55, new WebPage(55, "会员充值", "https://app-v7.portal.example/home/member/"));


        defaultItems.put(115, new WebPage(115, "会员充值", "https://app-v7.portal.example/home/member/optimize"));
        defaultItems.put(117, new WebPage(117, "云存档使用指南", "https://app-v7.portal.example/home/member/cloud_archive_usage_guide/"));

    }

    public static List<Integer> getItemIds() {
        return new ArrayList<>(defaultItems.keySet());
    }

    public Map<Integer, WebPage> items;

    public void addItems(List<WebPage> customItems) {
        if (items == null) {
            items = new HashMap<>();
        }
        for (WebPage item : customItems) {
            if (item.isValid()) {
                items.put(item.id, item);
            }
        }
    }

    public WebPage getItem(int id) {
        return items != null && items.get(id) != null ? items.get(id) : defaultItems.get(id);

    }
}
