/*
 * Shows a floating panel with pack, voucher and activity entries over the current activity through
 * PopupHelper, and opens the matching list when an entry has items. show() remembers the activity
 * and rebuilds the views and click listeners when the activity differs from the one the views were
 * inflated with. It then attaches the panel and asks GiftApi for fresh counts, which are stored in
 * ExchangeConfig. Taps read those counts at click time, so a tap before the request returns uses
 * the counts from an earlier fetch. An entry whose count is zero or less calls showNullTip, which
 * shows a tip for 1500 ms and blocks the entries meanwhile.
 */
package com.meta.android.mpg.pay.ui.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.util.ClickFilter;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.payment.bean.GiftNumBean;
import com.meta.android.mpg.ui.welfare.gift.CampaignListPopup;
import com.meta.android.mpg.ui.welfare.gift.ExchangeConfig;
import com.meta.android.mpg.ui.welfare.gift.GiftApi;
import com.meta.android.mpg.ui.welfare.gift.GiftListView;

import java.lang.ref.WeakReference;

/**
 * Single shared popup panel with pack, voucher and activity entries. Its views are inflated again
 * for each new activity and hold that activity's context; the activity field itself is weak.
 */
public final class FeatureView {
    int screenWidth;
    int currentX;
    int currentY;
    View panelView;
    WeakReference<Activity> activityRef;
    private View contentView;
    private TextView packText, voucherText, activityText, nullText;
    private ImageView packNullIcon;
    private ImageView voucherNullIcon;
    private ImageView activityNullIcon;
    private LinearLayout nullLayout;

    /**
     * Bound to the main looper, so the delayed tip reset always runs on the UI thread, whichever
     * thread built the singleton.
     */
    private final Handler handler;

    private FeatureView() {

        new Runnable() {
            //松手回弹至边缘
            @Override
            public void run() {
                int[] location = PopupHelper.getInstance().getLocation(3);
                if (location[0] == currentX && location[1] == currentY) {
                    int targetX;
                    if (currentX < screenWidth / 2) {
                        targetX = -Math.round(panelView.getWidth() * 1f / 3f);
                    } else {
                        targetX = screenWidth - Math.round(panelView.getWidth() * 2f / 3f);
                    }
                    final int step = (targetX - currentX) / 6;
                    if (step == 0) {
                        PopupHelper.getInstance().clearViewFlags(activityRef.get(), panelView, 3, targetX, currentY);
                    } else {
                        new CountDownTimer(300, 50) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int leftX = PopupHelper.getInstance().getLocation(3)[0] + step;
                                PopupHelper.getInstance().clearViewFlags(activityRef.get(), panelView, 3, leftX, currentY);
                            }

                            @Override
                            public void onFinish() {
                                PopupHelper.getInstance().clearViewFlags(activityRef.get(), panelView, 3, targetX, currentY);
                            }
                        }.start();
                    }
                }
            }
        };

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The holder class defers building the single instance until the first call, and JVM class
     * initialisation makes that creation happen once.
     */
    public static FeatureView getInstance() {
        return Holder.instance;
    }

    public void show(final Activity activity) {
        // Replaced on every call, even for the same activity, so listeners, tips and the delayed
        // reset always target the latest activity that called show().
        activityRef = new WeakReference<Activity>(activity);
        // Views and listeners are built again whenever the activity changes, so the layout keeps the
        // context of the activity that shows it. The listeners read activityRef when tapped, and later
        // calls for the same activity attach the same view again.
        if (contentView == null || contentView.getContext() != activity) {
            // Each inflate replaces every view field below, so the previous activity's views are
            // all dropped together.
            contentView = ResourceUtils.inflateLayout(activity, "mpg_pay_view_feature");
            packText = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "packTv"));
            voucherText = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "voucherTv"));
            activityText = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "activityTv"));
            nullLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "nullLayout"));
            packNullIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "packNullIv"));
            voucherNullIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "voucherNullIv"));
            activityNullIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "activityNullIv"));
            nullText = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "nullTv"));
            packText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickFilter reports as too fast for this view id are dropped.
                    if (ClickFilter.isFastClick(v.getId()))
                        return;
                    // A positive pack count opens the pack list. Zero or less shows the empty
                    // tip instead.
                    if (ExchangeConfig.getInstance().getPackCount() > 0) {
                        GiftListView.getInstance().load(activityRef.get(), false);
                    } else {
                        showNullTip(ResourceUtils.getString(activityRef.get(), "mpg_pack_null"), 1);
                    }
                }
            });
            voucherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickFilter.isFastClick(v.getId()))
                        return;
                    // Same pattern as the pack entry, keyed on the voucher count and passing true to
                    // show().
                    if (ExchangeConfig.getInstance().getVoucherCount() > 0) {
                        GiftListView.getInstance().load(activityRef.get(), true);
                    } else {
                        showNullTip(ResourceUtils.getString(activityRef.get(), "mpg_voucher_null"), 2);
                    }
                }
            });
            activityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickFilter.isFastClick(v.getId()))
                        return;
                    // The activity entry opens the campaign popup instead of the gift list but
                    // otherwise follows the same count check, with tip type 3.
                    if (ExchangeConfig.getInstance().getActivityCount() > 0) {
                        CampaignListPopup.getInstance().show(activityRef.get());
                    } else {
                        showNullTip(ResourceUtils.getString(activityRef.get(), "mpg_activity_null"), 3);
                    }
                }
            });
        }
        // The panel is attached before the count request, so it appears at once and the request
        // only updates counts for later taps.
        PopupHelper.getInstance().attachView(activity, contentView, 5);
        GiftApi.getGiftNum(new ResultCallback<GiftNumBean>() {
            @Override
            public void onSuccess(GiftNumBean result) {
                // Counts change only on a successful response that has data; a failure or an empty
                // body leaves the previous counts in ExchangeConfig.
                if (result != null && result.isSuccess() && result.getData() != null) {
                    ExchangeConfig.getInstance().setCounts(result.getData().getGiftNum(),
                            result.getData().getVoucherNum(), result.getData().getActivityNum());
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    public void hide(Activity activity) {
        // Removes the view built during the latest show(), whichever activity is passed in.
        PopupHelper.getInstance().removeView(activity, contentView);
    }

    /**
     * Needs show() to have run first, since it uses the views that show() inflates. The type picks
     * which entry's icon marks the tip: 1 for pack, 2 for voucher, 3 for activity. Any other value
     * shows the text but leaves all three icons as they were.
     */
    public void showNullTip(final String str, final int type) {

        // The entries stay unclickable until the delayed reset, so a second tip cannot start while
        // one is showing.
        packText.setClickable(false);
        voucherText.setClickable(false);
        activityText.setClickable(false);

        nullText.setText(str);

        switch (type) {
            case 1:
                packNullIcon.setVisibility(View.VISIBLE);
                voucherNullIcon.setVisibility(View.INVISIBLE);
                activityNullIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                voucherNullIcon.setVisibility(View.VISIBLE);
                packNullIcon.setVisibility(View.INVISIBLE);
                activityNullIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                activityNullIcon.setVisibility(View.VISIBLE);
                packNullIcon.setVisibility(View.INVISIBLE);
                voucherNullIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        nullLayout.setVisibility(View.VISIBLE);
        // Attaches the panel again through PopupHelper with the same 5 as show(), now with the tip
        // layout visible.
        PopupHelper.getInstance().attachView(activityRef.get(), contentView, 5);

        // The reset reads the view fields and activityRef when it runs, so if another activity
        // showed the panel within 1500 ms, the reset acts on that activity's views. Hiding only
        // the chosen icon is enough, because the first switch already set the other two invisible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nullLayout.setVisibility(View.GONE);

                packText.setClickable(true);
                voucherText.setClickable(true);
                activityText.setClickable(true);

                switch (type) {
                    case 1:
                        packNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        voucherNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        activityNullIcon.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }

                PopupHelper.getInstance().attachView(activityRef.get(), contentView, 5);
            }
        }, 1500);
    }

    private static class Holder {
        /**
         * The static instance keeps the views, and through them the latest activity, alive until
         * the next activity shows the panel, which is what this lint check flags.
         */
        @SuppressLint("StaticFieldLeak")
        private static final FeatureView instance = new FeatureView();
    }
}
