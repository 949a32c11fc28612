/*
 * Shows a confirmation dialog asking whether to quit the current game. Confirming calls the
 * OnExitCallback, while cancelling only closes the dialog. reportExit ignores its activity and
 * calls AppExit.exit.
 */
package com.meta.android.mpg.mix.exit;

import android.app.Activity;

import com.meta.android.mpg.common.callback.OnExitCallback;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;

public class ExitDialog {

	public static void showExitDialog(final Activity activity,final OnExitCallback exitCallback) {
		String title = "提示";
		String message = "您确定要退出当前游戏吗?";
		String cancelText = "取消";
		String confirmText = "确定";
		CommonDialogFragment.builder()
				.setTitle(title)
				.setMessage((CharSequence) message)
				.setNegativeButton(cancelText, true)
				.setPositiveButton(confirmText, true)
				.setCallback(new NoOpDialogCallback(){
					@Override
					public void onPositive() {
						super.onPositive();
						// A null callback is allowed, in which case confirming simply closes the
						// dialog.
						if(exitCallback!=null){
							exitCallback.exitGame();
						}
					}
				})
				.show(activity.getFragmentManager());
	}

	public static void reportExit(Activity activity) {
		AppExit.exit();
	}
}
