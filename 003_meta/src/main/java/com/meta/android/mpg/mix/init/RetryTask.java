/*
 * Shows the error-code dialog for a failed config load and reports the failure to the waiting
 * caller when that dialog closes.
 */
package com.meta.android.mpg.mix.init;

import android.app.Activity;

import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.util3.DialogHelper;

class RetryTask implements Runnable{

	final MetaSdkImpl sdk;
	final Activity activity;
	final int code;
	final String message;
	
	RetryTask(MetaSdkImpl sdk, Activity activity, int code, String message){ 
		this.sdk = sdk;
		this.activity = activity;
		this.code = code;
		this.message = message;
	};

	@Override
	public void run() {
		// initCallback stays set until dismissal, so init calls made in the meantime are chained
		// instead of starting a new load.
		DialogHelper.showCodeDialog(activity, code, new NoOpDialogCallback() {
            @Override
            public void onDismissed() {
                super.onDismissed();
                sdk.notifyInitFail(code, message);
            }
        });
	}
}
