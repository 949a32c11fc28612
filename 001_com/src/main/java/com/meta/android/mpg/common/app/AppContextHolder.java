package com.meta.android.mpg.common.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.meta.android.mpg.common.util.Logger;

public final class AppContextHolder {
  private Context context;

  private String packageName;

  private String appId;

  public static AppContextHolder getInstance() {
    return AppContextHolder.InstanceHolder.instance;
  }

  public void init(Context context, String appId) {
    if (context == null) {
      Logger.warn(new Object[] {" context is null,please init sdk first."});
      return;
    }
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
    return context == null ? null : (Application) context;
  }

  public String getAppId() {
    return appId;
  }

  public String getPackageName() {
    return packageName;
  }

  private static class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    private static final AppContextHolder instance = new AppContextHolder();
  }

  private AppContextHolder() {
  }
}
