package com.meta.android.mpg.assistant.feature.welfare.captcha;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.captcha.CaptchaData;

public interface CaptchaView extends MvpView {

    void showLoading();

    /**
     * A new challenge, or null with the error message.
     */
    void showCaptcha(CaptchaData captcha, String errMsg);

    /**
     * The check's answer: the verify token when passed, empty when failed.
     */
    void onCaptchaError(String errMsg);
}
