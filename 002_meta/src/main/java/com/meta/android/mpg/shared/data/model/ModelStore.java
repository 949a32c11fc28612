/*
 * Looks up entries by integer id. A fixed static table of defaults is filled once when the class
 * loads, and an optional per-instance map holds custom entries that take precedence over the
 * defaults.
 */
package com.meta.android.mpg.shared.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelStore {

    public static Map<Integer, Protocol> defaultItems;

    static {
        defaultItems = new HashMap<>();
        defaultItems.put(61, new Protocol(61, "我的礼包", "https://app-v6.portal.example/giftprops.html"));
        defaultItems.put(76, new Protocol(76, "我的优惠券", "https://app-v6.portal.example/minecoupon.html"));
        defaultItems.put(70, new Protocol(70, "乐币充值", "https://app-v6.portal.example/rechargeleicon.html"));
        defaultItems.put(71, new Protocol(71, "我的乐币", "https://app-v6.portal.example/minelb.html"));
        defaultItems.put(81, new Protocol(81, "金钻特权", "https://app-v6.portal.example/userprivacy/lianyun/privilege.html"));
        defaultItems.put(55, new Protocol(55, "会员充值", "https://app-v7.portal.example/home/member/"));


        defaultItems.put(115, new Protocol(115, "会员充值", "https://app-v7.portal.example/home/member/optimize"));
        defaultItems.put(117, new Protocol(117, "云存档使用指南", "https://app-v7.portal.example/home/member/cloud_archive_usage_guide/"));

    }

    public static List<Integer> getItemIds() {
        // A new list on each call, so callers may change it; its order follows the HashMap and is
        // not fixed.
        return new ArrayList<>(defaultItems.keySet());
    }

    public Map<Integer, Protocol> items;

    public void addItems(List<Protocol> customItems) {
        if (items == null) {
            items = new HashMap<>();
        }
        for (Protocol item : customItems) {
            // Entries that fail isValid are skipped, and a later entry with the same code replaces
            // an earlier one.
            if (item.isValid()) {
                items.put(item.code, item);
            }
        }
    }

    public Protocol getItem(int id) {
        // A custom entry wins; with no custom map or no entry for the id the default is returned,
        // or null when neither exists.
        return items != null && items.get(id) != null ? items.get(id) : defaultItems.get(id);

    }
}
