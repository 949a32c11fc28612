/*
 * Reads an installed package's version code and name through PackageManager and keeps the first
 * result in static fields, plus small helpers that copy text to the clipboard and open Wi-Fi
 * settings.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.meta.android.mpg.common.util.StringUtils;

public class AppVersionUtil {

    /**
     * -1 means not yet loaded; once a positive code is stored it is returned for any pkgName
     * without another lookup.
     */
    private static long cachedVersionCode = -1;
    /**
     * Empty means not yet loaded; a non-empty name is returned for every later call, whatever
     * pkgName is.
     */
    private static String cachedVersionName = "";

    public static long getVersionCode(String pkgName) {
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        if (StringUtils.isEmpty(pkgName)) {
            return -1L;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            // getLongVersionCode exists only from API 28 (P); older devices read the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cachedVersionCode = info.getLongVersionCode();
            }else{
                cachedVersionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the cache as it was, so the first failing call returns -1
            // and the next call looks up again.
            LogUtils.e(e);
        }
        return cachedVersionCode;
    }

    public static String getVersionName(String pkgName) {
        if (!StringUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        if (StringUtils.isEmpty(pkgName)) {
            return "";
        }

        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            cachedVersionName = (info == null) ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        return cachedVersionName;
    }

    public static void copyToClipboard(String newClip) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", newClip);
        clipboard.setPrimaryClip(clip);
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // On a device with no Wi-Fi settings screen this is a no-op.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // A non-Activity context cannot start an activity without NEW_TASK; an Activity starts
            // it in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

}
