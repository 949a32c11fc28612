package com.meta.android.mpg.mix.metabox;

import android.app.Activity;
import android.content.Context;

public interface MetaSdk {

    /**
     * 初始化不同渠道
     * @param context
     */
    void initChannel(Context context);


    /**
     * 判断是 MetaBox 沙盒环境还是标准 app 内嵌环境
     * @return true：MetaBox 沙盒环境；false：标准 app 内嵌环境
     */
    boolean isMetaBoxInstalled();

    /**
     * 是否不在 MetaBox 沙盒环境
     * @return true：不在沙盒环境；false：在沙盒环境
     */
    boolean isMetaBoxMissing();

    /**
     * 获取channel 渠道包名
     * @return 包名
     */
    String getChannelPackage();

    /**
     * 判断 MetaBox 是否安装
     *
     * @return true：已安装；false：未安装
     */
    boolean isMetaBoxPresent();

    /**
     * 打开 MetaBox 下载页
     *
     * @param activity 用于启动页面的 Activity
     */
    void openDownloadPage(Activity activity);

    /**
     * 判断是否可以登录
     * @return true：可以登录；false：不可登陆
     */
    boolean login();

    /**
     * 判断能否通过 MetaBox 授权登录：已安装正版且 SDK 等级满足
     * @return true：可以授权；false：不可授权
     */
    boolean isAppAuthAvailable();

    /**
     * 判断是否安装了不支持授权的旧版 MetaBox
     * @return true：旧版；false：未安装或已支持
     */
    boolean isOldVersionInstalled();

    /**
     * 打开 MetaBox 安装页
     *
     * @param activity 用于启动页面的 Activity
     */
    void openInstallPage(Activity activity);


}
