/*
 * Shows the user agreement dialog when the activity is created, reports the display and the
 * choice, and stores the choice in AgreementPrefs. Agreeing closes the activity and then notifies
 * the static callback with true. Disagreeing notifies it with false and then exits the app.
 */
package com.meta.android.mpg.initialize.internal.feature.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meta.android.mpg.mix.dialog.UserAgreementDialog;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppExit;

/**
 * 显示用户协议弹窗，并处理接受与拒绝操作。
 */
public class UserAgreementActivity extends Activity {

    /**
     * Static, so it is shared by every instance; both branches null-check it before use.
     */
    private static AgreementCallback agreementCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.reportUserAgreementShow();
        // 展示用户协议对话框，根据用户选择处理不同分支。
        UserAgreementDialog.show(UserAgreementActivity.this, new UserAgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                EventReporter.reportUserAgreementResult("同意");
                AgreementPrefs.setAgreed(UserAgreementActivity.this, true);
                finish();
                if (agreementCallback != null) {
                    agreementCallback.onAgreementResult(true);
                }
            }

            @Override
            public void onDisagree() {
                EventReporter.reportUserAgreementResult("不同意");
                AgreementPrefs.setAgreed(UserAgreementActivity.this, false);
                if (agreementCallback != null) {
                    agreementCallback.onAgreementResult(false);
                }
                // Runs after the callback, so the callback hears the refusal before the exit.
                AppExit.exit();
            }
        });
    }

    /**
     * Left empty, so the back key cannot dismiss the page without a choice.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }
}
