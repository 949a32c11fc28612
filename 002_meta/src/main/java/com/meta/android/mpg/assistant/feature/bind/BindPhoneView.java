/*
 * Callbacks the bind-phone presenter calls after a successful bind or a successful check of the
 * old phone.
 */
package com.meta.android.mpg.assistant.feature.bind;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface BindPhoneView extends MvpView {

    /**
     * 绑定手机号成功的回调
     */
    void onBindSuccess();

    /**
     * 校验老手机号成功
     */
    void onVerifySuccess();
}
