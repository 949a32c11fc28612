/*
 * Shows one shared popup that lists the current campaigns. show stores the Activity, reuses or
 * inflates the root view, wires the close button and asks GiftApi for the list. A reply with data
 * goes to renderList, which builds one row per campaign and only then attaches the popup. Any
 * failure, false success flag, null data or empty list goes to showError, which detaches the view
 * and shows a toast.
 */
package com.meta.android.mpg.ui.welfare.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util2.DisplayUtil;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.jump.JumpHandler;
import com.meta.android.mpg.foundation.view.RoundImageView;
import com.meta.android.mpg.payment.bean.CampaignBean;

import java.util.List;

/**
 * 所有活动展示弹窗
 *
 */

public final class CampaignListPopup {

    /**
     * Holds the Activity from the latest show call; renderList, showError and getItemLayoutParams
     * read it later, when the network reply arrives.
     */
    private Activity activity;
    private View rootView;
    private LinearLayout itemContainer;
    private ImageView closeView;
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * The single instance is created when getInstance first touches this holder class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final CampaignListPopup INSTANCE = new CampaignListPopup();
    }

    public static CampaignListPopup getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CampaignListPopup() {

    }

    public void show(Activity activity) {
        this.activity = activity;

        // The root view is inflated again whenever the Activity changes and reused otherwise, so
        // it keeps the context of the Activity that shows it.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_welfare_view_campaign_list");
        }

        // The lookups and the close listener are redone on every show, even when the root view is
        // reused. The new listener replaces the old one, so it always detaches from the Activity
        // of the latest call.
        itemContainer = rootView.findViewById(ResourceUtils.getId(activity, "activityLayout"));
        closeView = rootView.findViewById(ResourceUtils.getId(activity, "closeIv"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.getInstance().removeView(activity, rootView);
            }
        });

        // Nothing is attached yet; the popup appears only from renderList once rows exist. Every
        // failure path ends in the same toast text.
        GiftApi.getAllCampaigns(new com.meta.android.mpg.foundation.net.ResultCallback<CampaignBean>() {
            @Override
            public void onSuccess(CampaignBean baseRsp) {
                if (baseRsp != null && baseRsp.isSuccess() && baseRsp.getData() != null) {
                    renderList(baseRsp.getData());
                } else {
                    showError(ResourceUtils.getString(activity, "mpg_activity_null"));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showError((ResourceUtils.getString(activity, "mpg_activity_null")));
            }
        });
    }

    private void renderList(List<CampaignBean.Item> itemList) {
        if (itemList == null || itemList.size() == 0) {
            showError(ResourceUtils.getString(activity, "mpg_activity_null"));
            return;
        }

        // A reused root view still holds the rows from an earlier show, so they are cleared first;
        // without this the list would grow each time it opens.
        itemContainer.removeAllViews();
        for (final CampaignBean.Item item : itemList) {
            View itemView = ResourceUtils.inflateLayout(activity, "mpg_welfare_view_item_campaign");
            RoundImageView bannerView = itemView.findViewById(ResourceUtils.getId(activity, "bannerIv"));
            TextView contentView = itemView.findViewById(ResourceUtils.getId(activity, "contentTv"));
            ImageLoader.load(bannerView, item.getActivityImage());
            contentView.setText(item.getActivityName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHandler.getInstance().handleJump(activity, item.getJumpType(), item.getJumpParam());
                    PopupHelper.getInstance().removeView(activity, rootView);
                }
            });

            itemContainer.addView(itemView, getItemLayoutParams());
        }

        PopupHelper.getInstance().attachView(activity, rootView, 8);
    }

    /**
     * Built on first use with an 8 dp top margin, converted to pixels for the Activity current at
     * that moment. The same instance is then shared by every row of every later list.
     */
    private LinearLayout.LayoutParams getItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = DisplayUtil.dpToPx(activity, 8.0F);
        }
        return itemLayoutParams;
    }

    private void showError(String errorMsg) {
        // The root view is removed before the toast, so loading that ends in an error never leaves
        // the popup on screen.
        PopupHelper.getInstance().removeView(activity, rootView);
        ClipboardToaster.showToast(activity, errorMsg);
    }

}
