/*
 * Runnable that shows the error-code dialog for a failed login. Once the dialog is dismissed, it
 * reports the failure through the controller's failLogin with the stored code and message.
 * ReloginController posts it to the main thread for retryable codes.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.util3.DialogHelper;

class LoginCheckTask implements Runnable {

    final ReloginController controller;
    final LoginRequest loginRequest;
    final int errorCode;
    final LoginResultCallback callback;
    final String message;

    LoginCheckTask(ReloginController controller, LoginRequest loginRequest, int errorCode,
                          LoginResultCallback callback, String message) {
        this.controller = controller;
        this.loginRequest = loginRequest;
        this.errorCode = errorCode;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.showCodeDialog(loginRequest.activity, errorCode, new NoOpDialogCallback() {
            @Override
            public void onDismissed() {
                // Base dismissal handling runs before the failure is reported.
                super.onDismissed();
                controller.failLogin(callback, errorCode, message);
            }
        });
    }
}
