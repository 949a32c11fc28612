/*
 * Shows a dialog telling a user how much to top up to reach the SVIP tier, and reports a page-show
 * event when it is created; both the confirm and close buttons just dismiss it.
 */
package com.meta.android.mpg.mix.svip2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.shared.data.model.InitConfig;

/**
 * 非VIP用户领取福利时的引导弹窗
 */
public class SVipGuideDialog extends BaseDialogFragment {

    public static SVipGuideDialog newInstance() {
        return new SVipGuideDialog();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_svip_guide");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged when the fragment is created, before any view exists.
        EventReporter.reportSvipRemindPageShow();
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected int getDefaultWidth() {
        // Width is fixed at 310 dp, converted to pixels for the screen density.
        return dpToPx(310);
    }

    @Override
    protected void setupViews() {
        TextView tvDesc = (TextView) getView().findViewById(ResourceUtil.getId("tv_message"));
        InitConfig.SvipInfo svipInfo = SdkCore.getInstance().getInitConfig().svip;
        // A missing SVIP config shows a threshold of 0.
        int threshold = svipInfo == null ? 0 : svipInfo.threshold;
        // The threshold is divided by 100 to give yuan, as in SVipHomeFragment.calcRemainingCount;
        // integer division drops the rest, so 9950 shows 99.
        tvDesc.setText(ResourceUtil.getString("mpg_to_be_svip_desc", String.valueOf(threshold / 100)));
        getView().findViewById(ResourceUtil.getId("tv_sure")).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        getView().findViewById(ResourceUtil.getId("iv_close")).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected String getPageName() {
        // Page name used by the base dialog; it matches the tag SVipHomeFragment shows this dialog
        // under.
        return "SVipGuideDialogFragment";
    }
}
