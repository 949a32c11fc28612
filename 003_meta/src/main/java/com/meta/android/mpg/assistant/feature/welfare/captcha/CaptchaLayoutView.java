package com.meta.android.mpg.assistant.feature.welfare.captcha;

/**
 * A captcha layout (word taps or image rotation) as the dialog drives it.
 */
public interface CaptchaLayoutView {

    void showLoading();

    void hideLoading();

    void reset();

    void showSuccess();

    void showFailure();
}
