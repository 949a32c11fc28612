package com.meta.android.mpg.assistant.feature.welfare.captcha;

/**
 * What the captcha layouts report to their dialog.
 */
public interface CaptchaActionCallback {

    void onClose();

    void onRefresh();

    /**
     * The player's answer is complete and goes to be checked.
     */
    void onVerifying(String verified);
}
