/*
 * List adapter for welfare entries. It starts empty and registers three row delegates (LinkItem,
 * CouponItem and CdKeyItem), all sharing the caller's click listener. Its setters pass a display
 * option on to the delegates but refresh no rows themselves.
 */
package com.meta.android.mpg.mix.coupon3;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.mix.adapter.MultiTypeAdapter;

import java.util.ArrayList;

public class WelfareAdapter extends MultiTypeAdapter<WelfareInfo> {

    private LinkItem linkItem;
    private CouponItem giftItem;
    private CdKeyItem cdKeyItem;

    public WelfareAdapter(Context context, OnItemClickListener clickListener) {
        super(context, new ArrayList<WelfareInfo>());
        linkItem = new LinkItem(clickListener);
        giftItem = new CouponItem(clickListener);
        cdKeyItem = new CdKeyItem(clickListener);
        addDelegate(linkItem);
        addDelegate(giftItem);
        addDelegate(cdKeyItem);
    }

    /**
     * Only the CouponItem and CD-key delegates take this flag; link rows are unaffected.
     */
    public void setCompact(boolean compact) {
        giftItem.setCompact(compact);
        cdKeyItem.setCompactMode(compact);
    }

    public void setTitleVisible(boolean isVisible) {
        linkItem.setTitleVisible(isVisible);
        giftItem.setShowTitle(isVisible);
        cdKeyItem.setTitleVisible(isVisible);
    }

    /**
     * Receives the clicked view, which is a whole row or a CD-key action button, and the item
     * bound to it.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, WelfareInfo welfareInfo);
    }
}
