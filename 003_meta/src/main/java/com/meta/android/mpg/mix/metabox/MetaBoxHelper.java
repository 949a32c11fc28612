/*
 * Checks whether the host app's package is installed, opens a download page with a view intent,
 * and reports login availability through MetaAppChecker.
 */
package com.meta.android.mpg.mix.metabox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.meta.android.mpg.mix.metaapp.MetaAppChecker;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;

final class MetaBoxHelper {

    /**
     * 判断 MetaBox 是否安装
     * @param context 上下文
     * @return true：已安装；false：未安装
     */
    public static boolean hasMetaBox(Context context) {
        if (context == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the
            // exception is logged and info stays null, giving false.
            info = context.getPackageManager().getPackageInfo("com.meta.box", 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
        return info != null;
    }

    /**
     * Same check, made against the application-wide context.
     */
    public static boolean isMetaBoxInstalled() {
        return hasMetaBox(AppContext.AppContext());
    }

    /**
     *  打开下载页
     *
     * @param activity 用于启动页面的 Activity
     */
    public static void openDownloadPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appstore.example?source=sdk"));
        // startActivity throws ActivityNotFoundException if nothing on the device handles the view
        // intent, and the activity must not be null.
        activity.startActivity(intent);
    }

    public static boolean isLoginAvailable() {
        return MetaAppChecker.isSdkLevelOne(AppContext.AppContext());
    }
}
