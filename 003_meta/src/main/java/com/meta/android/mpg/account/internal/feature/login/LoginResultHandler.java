package com.meta.android.mpg.account.internal.feature.login;

/**
 * 登录结果回调
 */
public interface LoginResultHandler {
    /**
     * On result.
     *
     * @param loginType the login type
     * @param code      the code
     * @param data      the data
     */
    void onResult(String loginType, int code, String data);
}
