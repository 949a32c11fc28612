package com.meta.android.mpg.mix.metabox;

import android.content.Context;

import java.util.Map;

public interface MetaSdkApi {

    /**
     * 获取 MetaBox 环境下的 Context
     *
     * @return Context 或 null
     */
    Context getContext();

    /**
     * 获取 MetaBox 版本号
     *
     * @return 版本号
     */
    int getVersionCode();

    /**
     * 获取 MetaBox 版本名
     *
     * @return 版本名
     */
    String getVersionName();

    /**
     * 打开 MetaBox 首页
     *
     * @return true：成功；false：失败
     */
    boolean goHome();

    /**
     * 跳转 MetaBox 登录页
     *
     * @return true：成功；false：失败
     */
    boolean login();

    /**
     * 刷新用户信息
     *
     * @return true：成功；false：失败
     */
    boolean refreshUserInfo();

    /**
     * 获取公共参数
     *
     * @return 参数表，失败时为 null
     */
    Map<String, Object> getCommonParams();
}
