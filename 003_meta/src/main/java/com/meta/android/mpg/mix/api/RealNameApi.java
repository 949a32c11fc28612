/*
 * Every operation reports through a RealNameAuthenticationCallback; only showRealNameDialog takes
 * a Context, which its parameter name asks to be an activity.
 */
package com.meta.android.mpg.mix.api;

import android.content.Context;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;

/**
 * 实名认证对外接口：查询实名信息、无界面实名认证、展示实名认证弹窗
 */
public interface RealNameApi {

    void queryRealName(boolean useCache, RealNameAuthenticationCallback cb);

    void verifyRealName(String name, String idCard, RealNameAuthenticationCallback cb);

    void showRealNameDialog(Context activityContext, RealNameAuthenticationCallback cb);
}
