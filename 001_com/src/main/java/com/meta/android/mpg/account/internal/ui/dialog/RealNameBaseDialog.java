/*
 * Shared base for the dialogs drawn in the hosting activity's layout. show() looks up each view by
 * resource name, sizes the warning panel, sets the white background and then calls the subclass's
 * refreshContent. refreshContent fills the texts and wires the buttons through setupButtons,
 * setupDetail and the click handlers. Each result goes out as a broadcast when MetaAppManager
 * reports its app installed and the send succeeds; otherwise it is recorded in RealNameDataHolder.
 * dismiss() ends the whole activity.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.ui.activity.MgsWebActivity;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.StyleUtils;

abstract class RealNameBaseDialog implements RealNameDialogView {
    private static final String logTag = "a4Dgsas";
    /**
     * The activity that holds the views; the dialog has no window of its own.
     */
    protected final Activity activity;
    /**
     * Set by each subclass (1 for play, 2 for recharge) and sent as extra_int_type with every
     * broadcast result.
     */
    protected int dialogType;
    /**
     * Starts as the intent's reason. Subclasses may overwrite it in refreshContent before any
     * click reports it.
     */
    protected int reason;
    protected TextView titleView;
    protected TextView rightButton;
    protected TextView leftButton;
    protected TextView hintFirstView;
    protected TextView hintSecondView;
    protected TextView hintThirdView;
    protected TextView hintFourthView;
    protected TextView contentView;
    protected Space spaceView;
    protected TextView detailView;
    protected LinearLayout contentLayout;
    protected LinearLayout hintLayout;
    protected FrameLayout rootLayout;
    protected LinearLayout warnLayout;

    public RealNameBaseDialog(Activity activity, int dialogType, int reason) {
        this.activity = activity;
        this.dialogType = dialogType;
        this.reason = reason;
    }

    @Override
    public void show() {
        // Every lookup assumes the activity's content view is already set. A missing id leaves the
        // field null, and the calls on warnLayout and rootLayout below would then throw.
        titleView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameTitle"));
        rightButton = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameRight"));
        leftButton = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameLeft"));
        hintFirstView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameHintFirst"));
        hintSecondView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameHintSecond"));
        hintThirdView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameHintThird"));
        hintFourthView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameHintFourth"));
        contentView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameContent"));
        detailView = (TextView) activity.findViewById(ResourceUtils.getId(activity, "tvRealNameDetail"));
        spaceView = activity.findViewById(ResourceUtils.getId(activity, "sRealNameSpace"));
        warnLayout = (LinearLayout) activity.findViewById(ResourceUtils.getId(activity, "layoutWarn"));
        rootLayout = (FrameLayout) activity.findViewById(ResourceUtils.getId(activity, "flRealNameLayout"));
        contentLayout = (LinearLayout) activity.findViewById(ResourceUtils.getId(activity, "llRealNameContent"));
        hintLayout = (LinearLayout) activity.findViewById(ResourceUtils.getId(activity, "llRealNameHint"));

        warnLayout.setLayoutParams(
                new FrameLayout.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackground(
                StyleUtils.createBackground(ScreenUtils.dp2px(activity, 20.0f), Color.WHITE));
        refreshContent();
    }

    /**
     * 通过计算得到的限制长度来获取对话框长度
     */
    private int getDialogWidth() {
        // Takes the smaller of 280dp and 80% of the screen width. At density 3 on a 1080px-wide
        // screen that is min(840, 864) = 840px; at density 2 on a 600px-wide screen it is min(560,
        // 480) = 480px.
        int limitWidth = ScreenUtils.dp2px(activity, 280.0f);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return Math.min(limitWidth, (int) (dm.widthPixels * 0.8f));
    }

    protected abstract void refreshContent();

    /**
     * Null or empty keys keep the view's current text, so callers pass null for views they do not
     * change. The visibility of the left button and the spacer is always applied.
     */
    protected void setupButtons(String contentKey, String rightButtonKey, String leftButtonKey,
                                int leftVisible, int spaceVisible) {
        if (!TextUtils.isEmpty(contentKey)) {
            contentView.setText(ResourceUtils.getString(activity, contentKey));
        }
        if (!TextUtils.isEmpty(rightButtonKey)) {
            rightButton.setText(ResourceUtils.getString(activity, rightButtonKey));
        }
        if (!TextUtils.isEmpty(leftButtonKey)) {
            leftButton.setText(ResourceUtils.getString(activity, leftButtonKey));
        }
        leftButton.setVisibility(leftVisible);
        spaceView.setVisibility(spaceVisible);
    }

    /**
     * Visibility and highlight color are always set, but the text and link only when both keys are
     * non-empty. The link reports pos 3 with reason 0, not the dialog's current reason.
     */
    protected void setupDetail(int visible, String headKey, String linkKey, int highlight) {
        detailView.setVisibility(visible);
        if(!TextUtils.isEmpty(headKey) && !TextUtils.isEmpty(linkKey)) {
            detailView.setText(StyleUtils.clickText(ResourceUtils.getString(activity, headKey),
                            ResourceUtils.getString(activity, linkKey), new StyleUtils.SpanClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    Activity activity = RealNameBaseDialog.this.activity;
                                    MgsWebActivity.start(activity,
                                            "http://agreement.example/app/userAgreement/certification.html",
                                            ResourceUtils.getString(activity, "mpg_real_name_notice"));
                                    RealNameBaseDialog.this.dispatchResult(3, 0);
                                }
                            })
            );
            detailView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        detailView.setHighlightColor(highlight);
    }

    protected void applyButtonBackgrounds() {
        leftButton.setBackground(StyleUtils.createBackground(ScreenUtils.dp2px(activity, 20.0f),
                Color.parseColor("#EEEEEE")));
        rightButton.setBackground(StyleUtils.createBackground(ScreenUtils.dp2px(activity, 20.0f),
                Color.parseColor("#FF9500")));
    }

    /**
     * The result is dispatched before the activity finishes; confirm reports pos 2 and cancel
     * reports pos 1.
     */
    protected void onConfirmClick() {
        dispatchResult(2, reason);
        dismiss();
    }

    protected void onCancelClick() {
        dispatchResult(1, reason);
        dismiss();
    }

    /**
     * The broadcast path is used only when the app manager reports its app installed; otherwise
     * the result is recorded locally right away.
     */
    protected void dispatchResult(int pos, int reason) {
        if (MetaAppManager.getInstance().isMetaAppInstalled()) {
            sendButtonClickBroadcast(pos, reason);
        } else {
            recordResult(pos, reason);
        }
    }

    /**
     * Carries the dialog type, button position, reason and both package names. If sendBroadcast
     * returns false, the result is recorded locally instead, so one of the two paths always
     * receives it.
     */
    private void sendButtonClickBroadcast(int pos, int reason) {
        Intent intent = new Intent("com.meta.sdk.BUTTON_CLICK");
        intent.putExtra("extra_int_type", dialogType);
        intent.putExtra("extra_int_btn_pos", pos);
        intent.putExtra("extra_int_reason", reason);
        intent.putExtra("extra_string_pkg_name", AppInfo.getInstance().getPackageName());
        intent.putExtra("extra_string_current_pkg",
                MetaAppManager.getInstance().getCurrentPackage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.log(logTag, "sendBtnClickBroadcast:" + dialogType, pos, reason, AppInfo.getInstance().getPackageName(), MetaAppManager.getInstance().getCurrentPackage());
        if (!MetaAppManager.getInstance().sendBroadcast(intent)) {
            recordResult(pos, reason);
        }
    }

    protected void recordResult(int pos, int reason) {
        RealNameDataHolder.getInstance().onResult(dialogType, pos, reason);
    }

    /**
     * On API 21 and later, finishAndRemoveTask also removes the activity's task from recent tasks;
     * older versions only finish.
     */
    protected void dismiss() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }
    }
}
