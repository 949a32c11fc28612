package com.meta.android.mpg.mix.util3;

/**
 * @Description: 版本信息
 */
public final class VersionInfo {

    /**
     * Hard-coded. Keep both values in step: 30218 = 3·10000 + 2·100 + 18.
     */
    public static String getVersionName() {
        return "v3.2.18";
    }

    public static int getVersionCode() {
        return 30218;
    }

    /**
     * The value sent as "sdkVersion": the version name, as in CommonParams and PayChannelUtils.
     */
    public static String getSdkVersion() {
        return getVersionName();
    }
}
