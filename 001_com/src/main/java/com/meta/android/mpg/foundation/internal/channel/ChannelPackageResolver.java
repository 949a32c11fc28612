/*
 * Works out which package name to treat as the channel, using the shape of the app's cache
 * directory path, and records whether that path contained the marker string. resolve must run
 * before the getters; until then channelPackage is null and inCacheDir is false.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.sdk.analytics.mix.util.Logger;

final class ChannelPackageResolver {
    private static final String TAG = "";

    private static String channelPackage;
    private static boolean inCacheDir = false;

    public static void resolve(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        if (cacheDir != null && cacheDir.contains("")) {
            inCacheDir = true;
            String pathPrefix1 = "/data/data/";
            String pathPrefix2 = "/data/user/0/";
            // Both prefixes are standard app data roots, and the package is the path segment right
            // after whichever prefix matches.
            if (cacheDir.startsWith(pathPrefix1)) {
                channelPackage = extractPackage(cacheDir, pathPrefix1);
            } else if (cacheDir.startsWith(pathPrefix2)) {
                channelPackage = extractPackage(cacheDir, pathPrefix2);
            }

            // If neither prefix matched, channelPackage keeps its previous value, which is null on
            // a first call, so it falls back to the app's own package name.
            if (!TextUtils.isEmpty(channelPackage)) {
                Logger.log(new Object[]{TAG, "inside", "channelPackage", channelPackage});
            } else {
                channelPackage = context.getPackageName();
                Logger.log(new Object[]{TAG, "inside", "channelPackage", channelPackage});
            }
        } else {
            inCacheDir = false;
            channelPackage = context.getPackageName();
            Logger.log(new Object[]{TAG, "outside", "channelPackage", channelPackage});
        }
    }

    // Returns the first path segment after the given prefix.
    private static String extractPackage(String cacheDir, String pathPrefix) {
        // replace removes every occurrence of the prefix before the first segment is taken. For
        // example, "/data/user/0/com.example.host/cache" becomes "com.example.host/cache" and then
        // "com.example.host".
        String path = cacheDir.replace(pathPrefix, "");
        Logger.log(new Object[]{TAG, "path", path});
        return path.split("/")[0];
    }

    public static boolean getInCacheDir() {
        return inCacheDir;
    }

    public static String getChannelPackage() {
        return channelPackage;
    }

}
