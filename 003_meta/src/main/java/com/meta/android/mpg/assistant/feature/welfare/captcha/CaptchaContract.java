/*
 * Operations a captcha presenter offers to its dialog: loading a challenge, asking about it, and
 * checking an answer.
 */
package com.meta.android.mpg.assistant.feature.welfare.captcha;

interface CaptchaContract {

    void loadCaptcha();

    boolean hasCaptchaInfo();

    boolean isRevolve();

    void checkCaptcha(String data);
}
