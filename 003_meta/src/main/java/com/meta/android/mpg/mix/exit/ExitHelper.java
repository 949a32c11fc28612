/*
 * Asks the player to confirm leaving the game in a two-button dialog and passes only the positive
 * choice on to the caller's OnExitCallback, so the caller decides what exiting does. exit() ends
 * the app through AppExit without any dialog.
 */
package com.meta.android.mpg.mix.exit;

import android.app.Activity;

import com.meta.android.mpg.common.callback.OnExitCallback;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.util3.AppExit;

public class ExitHelper {
    public static void showExitConfirm(Activity activity, final OnExitCallback exitCallback) {
        CommonDialogFragment
                .builder()
                .setTitle("提示")
                .setMessage("您确定要退出当前游戏吗?")
                .setNegativeButton("取消", true)
                .setPositiveButton("确定", true)
                .setCallback(new NoOpDialogCallback() {
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        // The callback may be null; confirming then does nothing beyond the
                        // dialog's own handling.
                        if (exitCallback != null) {
                            exitCallback.exitGame();
                        }
                    }
                })
                .show(activity.getFragmentManager());
    }

    public static void exit(Activity activity) {
        AppExit.exit();
    }
}
