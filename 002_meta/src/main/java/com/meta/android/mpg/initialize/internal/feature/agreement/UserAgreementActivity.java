/*
 * Shows the agreement dialog as soon as the activity is created and records the answer. Agreeing
 * saves true, closes the activity and then reports true to the static callback. Disagreeing saves
 * false, reports false and exits the game without finishing the activity first. Back presses are
 * ignored, so they do not close the screen.
 */
package com.meta.android.mpg.initialize.internal.feature.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meta.android.mpg.mix.dialog.AgreementDialog;
import com.meta.android.mpg.mix.log.DebugLog;
import com.meta.android.mpg.mix.storage.AgreementStorage;
import com.meta.android.mpg.mix.util.ExitGame;

public class UserAgreementActivity extends Activity {

    /**
     * Static, so every instance shares one callback; while it is null, the answer is only saved
     * and not reported.
     */
    private static AgreementCallback agreementCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logAgreementShow();
        AgreementDialog.show(this, new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                DebugLog.logAgreementClick("同意");
                AgreementStorage.setAgreed(UserAgreementActivity.this, true);
                UserAgreementActivity.this.finish();
                if (agreementCallback != null) {
                    agreementCallback.onAgreementResult(true);
                }
            }

            @Override
            public void onDisagree() {
                DebugLog.logAgreementClick("不同意");
                AgreementStorage.setAgreed(UserAgreementActivity.this, false);
                if (agreementCallback != null) {
                    agreementCallback.onAgreementResult(false);
                }
                ExitGame.exit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //ignore
    }
}
