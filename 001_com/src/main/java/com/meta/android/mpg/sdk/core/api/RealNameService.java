package com.meta.android.mpg.sdk.core.api;

import android.content.Context;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;

/**
 * 游戏实名认证接口
 */
public interface RealNameService {

    /**
     * 实名认证
     */
    void queryRealName(boolean isMandatoryPlayGaming, RealNameAuthenticationCallback callback);


    /**
     * 实名认证
     */
    void checkRealName(Context context, boolean isMandatoryPlayGaming, RealNameAuthenticationCallback callback);

    /**
     * 使用姓名、身份证号进行实名认证
     */
    void submitRealName(String idCardName, String idCardNumber, RealNameAuthenticationCallback callback);

    /**
     * 判断实名检测接口返回的数据，返回是否通过检测
     * @param realNameResult 实名检测接口返回的数据
     * @return 是否通过检测
     */
    boolean isRealNameVerified(RealNameResult realNameResult);
}
