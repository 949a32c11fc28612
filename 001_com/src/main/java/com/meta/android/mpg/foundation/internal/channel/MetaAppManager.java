package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;

/**
 * Public entry to the Meta app (the platform app): whether it is installed on the phone, whether
 * the game runs inside its container, and starting it. Backed by {@link ChannelServiceImpl}.
 */
public final class MetaAppManager {

  private static class InstanceHolder {
    private static final MetaAppManager instance = new MetaAppManager();
  }

  public static MetaAppManager getInstance() {
    return InstanceHolder.instance;
  }

  private MetaAppManager() {
  }

  public void init(Context context) {
    ChannelServiceImpl.getInstance().init(context);
  }

  /**
   * The Meta app is installed on the phone.
   */
  public boolean isInstalled() {
    return ChannelServiceImpl.getInstance().isInstalled();
  }

  /**
   * The game runs inside the Meta app's container, which then provides login, pay and real name.
   */
  public boolean isMetaAppAvailable() {
    return ChannelServiceImpl.getInstance().isXyxChannel();
  }

  public boolean isMetaAppInstalled() {
    return isMetaAppAvailable();
  }

  public boolean isRunning() {
    return isMetaAppAvailable();
  }

  public boolean isInternal() {
    return isMetaAppAvailable();
  }

  public boolean isInitialized() {
    return isMetaAppAvailable();
  }

  /**
   * The last resumed activity is still alive.
   */
  public boolean isActivityValid() {
    Activity activity = ActivityLifecycleMonitor.getInstance().getCurrentActivity();
    return activity != null && !activity.isFinishing();
  }

  public boolean isForeground() {
    return isActivityValid();
  }

  /**
   * The container's package inside the Meta app, otherwise the game's own package.
   */
  public String getCurrentPackage() {
    return ChannelServiceImpl.getInstance().getChannel();
  }

  public String getSelfPackageName() {
    return getCurrentPackage();
  }

  public String getPackageName() {
    return AppInfo.getInstance().getPackageName();
  }

  public boolean startMetaApp(Activity activity) {
    return ChannelServiceImpl.getInstance().launchMetaApp(activity);
  }

  /**
   * Opens the Meta app's download page.
   */
  public void download(Activity activity) {
    ChannelServiceImpl.getInstance().openPage(activity);
  }

  /**
   * The Meta app's quit-game float view is on screen (its context can be borrowed).
   */
  public boolean isFloatViewVisible() {
    return RouterBridge.getInstance().getHostContext() != null;
  }

  /**
   * Asks the Meta app to reload its user, e.g. after a real-name change.
   */
  public boolean refreshUserInfo() {
    return RouterBridge.getInstance().refreshUserInfo();
  }

  /**
   * Back to the Meta app's home page.
   */
  public boolean goHome() {
    return RouterBridge.getInstance().goHome();
  }

  /**
   * Sends the intent through the Meta app; false when it is not reachable.
   */
  public boolean sendBroadcast(Intent intent) {
    return RouterBridge.getInstance().sendBroadcast(intent);
  }
}
