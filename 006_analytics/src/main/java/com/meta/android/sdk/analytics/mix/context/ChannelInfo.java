/*
 * Works out once, from the app's cache directory path, whether the app runs inside a channel
 * directory and which package name to report. ContextProvider reads inChannelDir to decide whether
 * a host context can be looked up at all.
 */
package com.meta.android.sdk.analytics.mix.context;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * 渠道包信息提供类.
 */
public final class ChannelInfo {

    public static final String TAG = "b";
    public static boolean inChannelDir = false;
    public static String channelPackage;

    public static void init(Context context) {
        String filePath = context.getCacheDir().getAbsolutePath();

        // 缓存目录路径含 "l/d" 时，从路径中取出渠道包名
        if (filePath != null && filePath.contains("l/d")) {
            inChannelDir = true;
            // Only these two prefixes are handled; for any other prefix channelPackage keeps its
            // previous value, which is null on the first call and then falls back to the app's own
            // package name below.
            if (filePath
                    .startsWith("/data/data/")) {
                channelPackage = extractChannel(filePath, "/data/data/");
            } else if (filePath
                    .startsWith("/data/user/0/")) {
                channelPackage = extractChannel(filePath, "/data/user/0/");
            }
            if (!TextUtils.isEmpty(channelPackage)) {
                Logger.logInfo(new Object[]{TAG, "inside", "channelPackage", channelPackage});
            } else {
                channelPackage = context.getPackageName();
                Logger.logInfo(new Object[]{TAG, "outside", "channelPackage",
                        channelPackage});
            }
        } else {
            inChannelDir = false;
            channelPackage = context.getPackageName();
            Logger.logInfo(new Object[]{TAG, "outside", "channelPackage", channelPackage});
        }
    }

    /**
     * Example: "/data/data/com.host/l/d/cache" with filter "/data/data/" leaves
     * "com.host/l/d/cache" and returns "com.host"; replace removes every occurrence of filterPath,
     * not only the leading one.
     */
    public static String extractChannel(String filePath, String filterPath) {
        String path = filePath.replace(filterPath, "");
        Logger.logInfo(new Object[]{TAG, "path", path});
        String[] paths = path.split("/");
        return paths[0];
    }

    public static boolean isInChannelDir() {
        return inChannelDir;
    }

}
