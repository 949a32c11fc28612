/*
 * Reports whether Alipay or WeChat is installed by asking the package manager for the package info
 * of each app's fixed package name.
 */
package com.meta.android.mpg.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the pay apps the pay popup offers are installed.
 */
public final class AppInstallChecker {

  private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

  private static final String WEIXIN_PACKAGE = "com.tencent.mm";

  public static boolean isAlipayInstalled(Context context) {
    return isInstalled(context, ALIPAY_PACKAGE);
  }

  public static boolean isWeixinInstalled(Context context) {
    return isInstalled(context, WEIXIN_PACKAGE);
  }

  /**
   * A null context and a missing package both give false; getPackageInfo throws
   * NameNotFoundException for an unknown package rather than returning null.
   */
  private static boolean isInstalled(Context context, String packageName) {
    if (context == null) {
      return false;
    }
    try {
      return context.getPackageManager().getPackageInfo(packageName, 0) != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
