package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * WeChat on the device. WeChat pay runs as an H5 page that hands the payment over to the WeChat
 * app, so the channel is only usable while that app is installed.
 */
public class BrowserLauncher {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatInstalled(Context context) {
        return isWeixinInstalled(context);
    }

    /**
     * Called when the WeChat channel is offered; checks the app once and logs the answer.
     */
    public static void register(Context context) {
        LogUtils.d("BrowserLauncher", "wechat installed", isWeixinInstalled(context));
    }
}
