/*
 * Process-wide holder of the application context, package name and app id, filled by init and read
 * by utilities such as NetworkInfo and DeviceIds. The single instance is created lazily through
 * the holder class. Every getter returns null until init has run with a non-null context.
 */
package com.meta.android.mpg.common.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.meta.android.sdk.analytics.mix.util.Logger;

public final class AppInfo {
  private Context context;

  private String packageName;

  private String appId;

  public static AppInfo getInstance() {
    return AppInfo.InstanceHolder.instance;
  }

  public void init(Context context, String appId) {
    // A null context returns early and leaves any earlier values untouched, so a later init with a
    // real context still works.
    if (context == null) {
      Logger.warn(new Object[] {" context is null,please init sdk first."});
      return;
    }
    // Storing the application context instead of the caller's means an activity passed here is not
    // held past its life; getApplication depends on this.
    this.context = context.getApplicationContext();
    this.packageName = context.getPackageName();
    this.appId = appId;
  }

  @Nullable
  public Context getContext() {
    return context == null ? null : context;
  }

  @Nullable
  public Application getApplication() {
    // The cast holds because init stores getApplicationContext, which for an app is its
    // Application object.
    return context == null ? null : (Application) context;
  }

  public String getAppId() {
    return appId;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * Name of the SharedPreferences file for this game's cached data: the game's package name.
   */
  public String getSpFileName() {
    return packageName;
  }

  /**
   * The device's ANDROID_ID, or null before init.
   */
  @Nullable
  public String getDeviceId() {
    return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  private static class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    private static final AppInfo instance = new AppInfo();
  }

  private AppInfo() {
  }
}
