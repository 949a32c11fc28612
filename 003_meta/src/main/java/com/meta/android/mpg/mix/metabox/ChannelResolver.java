/*
 * Works out whether the app runs inside the host's sandbox by looking at its cache directory path,
 * and which package name to report for the channel. resolveChannelPackage sets the two static
 * fields that isSandboxed and getChannelPackage read. Until it runs, isSandboxed is false, while
 * getChannelPackage resolves on demand through the application context.
 */
package com.meta.android.mpg.mix.metabox;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.common.util.StringUtils;

final class ChannelResolver {

    private static boolean sandboxed = false;
    private static final String TAG = "a4Dgsas";
    private static String channelPackage;

    public static String resolveChannelPackage(Context context) {

        String dirPath = context.getCacheDir().getAbsolutePath();
        // A path containing l/d counts as sandboxed even when no package can be cut from it; in
        // that case the package falls back to the app's own.
        if (dirPath != null && dirPath.contains("l/d")) {
            sandboxed = true;
            if (dirPath.startsWith("/data/data/")) {
                channelPackage = stripPrefix(dirPath, "/data/data/");
            }else if (dirPath.startsWith("/data/user/0/")) {
                channelPackage = stripPrefix(dirPath, "/data/user/0/");
            }
            if (!TextUtils.isEmpty(channelPackage)) {
                LogUtils.i(TAG, "inside", "channelPackage", channelPackage);
            }else {
                channelPackage = context.getPackageName();
                LogUtils.i(TAG, "outside", "channelPackage", channelPackage);
            }
        } else {
            sandboxed = false;
            channelPackage = context.getPackageName();
            LogUtils.i(TAG, "outside", "channelPackage", channelPackage);
        }

        return channelPackage;
    }

    private static String stripPrefix(String dirPath, String prefix) {
        String path = dirPath.replace(prefix, "");
        LogUtils.i(TAG, "path", path);
        // Example: /data/user/0/x.y/l/d/cache becomes x.y/l/d/cache once the prefix is removed,
        // and the first segment, x.y, is returned.
        String[] substring = path.split("/");
        return substring[0];
    }

    public static boolean isSandboxed() {
        return sandboxed;
    }

    public static String getChannelPackage() {
        if (StringUtils.isEmpty(channelPackage)) {
            resolveChannelPackage(AppContext.AppContext());
        }
        return channelPackage;
    }
}
