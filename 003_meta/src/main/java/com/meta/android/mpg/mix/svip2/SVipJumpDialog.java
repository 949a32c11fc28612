/*
 * Shows the user's exclusive code in a dialog. Tapping copy reports a click event, puts the code
 * on the clipboard and shows a toast. Half a second later it opens a QQ chat with the number from
 * the init config. The close button only dismisses.
 */
package com.meta.android.mpg.mix.svip2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.ClipboardUtil;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;

/**
 * SVIP用户领取福利弹窗：复制专属码并跳转QQ
 */
public class SVipJumpDialog extends BaseDialogFragment {

    private void copyVipCode() {
        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        InitConfig.SvipInfo svipInfo = initConfig.svip;
        VipStatus userInfo = AccountManager.getInstance().getUserInfo();
        // All four values must be present; if any is missing, the tap does nothing visible: no
        // copy, toast or jump.
        if (svipInfo != null && !TextUtils.isEmpty(svipInfo.qq) && userInfo != null && !TextUtils.isEmpty(userInfo.exclusiveCode)) {
            ClipboardUtil.copyText(getActivity(), userInfo.exclusiveCode);
            ToastUtil.show("您的专属VIP码已复制成功");
            // The chat opens 500 ms later through the main-thread handler.
            ThreadUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By then the dialog may have been dismissed or detached, so the jump is
                    // skipped when it is no longer added or has no activity.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    AppJumpUtil.openQqChat(getActivity(), svipInfo.qq);
                }
            }, 500);
        }
    }

    public static SVipJumpDialog newInstance() {
        return new SVipJumpDialog();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("mpg_account_dialog_svip_jump");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected int getDefaultWidth() {
        // Fixed 310 dp width, the same as SVipGuideDialog.
        return dpToPx(310);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the same remind-page event as SVipGuideDialog, so this event does not tell the
        // two dialogs apart.
        EventReporter.reportSvipRemindPageShow();
    }

    @Override
    protected void setupViews() {
        TextView codeView = (TextView) getView().findViewById(ResourceUtil.getId("tv_svip_code"));
        VipStatus userInfo = AccountManager.getInstance().getUserInfo();
        // With no user info, the code view is left blank.
        String exclusiveCode = userInfo == null ? "" : userInfo.exclusiveCode;
        codeView.setText(exclusiveCode);
        getView().findViewById(ResourceUtil.getId("tv_copy")).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportAddExclusiveServiceQqButtonClick();
                copyVipCode();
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
        // Matches the tag SVipHomeFragment uses when showing this dialog.
        return "SVipJumpDialogFragment";
    }
}
