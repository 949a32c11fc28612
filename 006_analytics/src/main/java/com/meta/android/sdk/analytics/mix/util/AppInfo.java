/*
 * Stores the app key, then initializes AppContext with the application context and after that
 * ChannelInfo; EventDispatcher later reads both the key and the application.
 */
package com.meta.android.sdk.analytics.mix.util;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.sdk.analytics.mix.context.ChannelInfo;

/**
 * 业务方基础信息.
 */
public class AppInfo {
    public static String appKey = "";

    public static void init(Context context, String key) {
        appKey = key;
        // The cast assumes getApplicationContext returns an Application, as it does for a normal
        // app process.
        AppContext.init((Application) context.getApplicationContext());
        ChannelInfo.init(context);
    }

    public static String getAppKey() {
        return appKey;
    }
}
