/*
 * Derives a device identifier by hashing a source value with StringUtils.hash. The source is
 * ANDROID_ID, or the installation id when ANDROID_ID is empty. The file also gives the Android
 * release string.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.meta.android.mpg.common.util.StringUtils;

/**
 * 设备标识工具类
 * onlyId 为设备来源标识（ANDROID_ID，取不到时为安装标识）的 MD5
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * 获取设备唯一标识 onlyId
     */
    public static String getDeviceId(Context context) {
        // The same source always hashes to the same value, so the id changes only when its source
        // does.
        return StringUtils.hash(getOnlyIdSource(context));
    }

    /**
     * 获取 ANDROID_ID，取不到时返回空串
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string, so getOnlyIdSource needs only one emptiness test.
        return androidId == null ? "" : androidId;
    }

    public static String getInstallationId(Context context) {
        return InstallationId.getInstallationId(context);
    }

    /**
     * onlyId 的来源：ANDROID_ID，为空时使用安装标识
     */
    public static String getOnlyIdSource(Context context) {
        String androidId = getAndroidId(context);
        // Covers both a missing and an empty ANDROID_ID.
        if (TextUtils.isEmpty(androidId)) {
            return getInstallationId(context);
        }
        return androidId;
    }

    public static String getSystemVersion() {
        // The user-visible release name, such as "13", not the API level.
        return Build.VERSION.RELEASE;
    }
}
