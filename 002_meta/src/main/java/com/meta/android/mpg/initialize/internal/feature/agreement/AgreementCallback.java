/*
 * Receives the user's answer to the user agreement, consent or refusal.
 */
package com.meta.android.mpg.initialize.internal.feature.agreement;

public interface AgreementCallback {
    /**
     * 用户协议的结果回调函数
     *
     * @param isConsent true-同意用户协议；false-不同意；
     */
    void onAgreementResult(final boolean isConsent);
}
