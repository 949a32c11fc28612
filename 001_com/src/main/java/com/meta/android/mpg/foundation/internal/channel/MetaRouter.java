package com.meta.android.mpg.foundation.internal.channel;

import android.content.Intent;

/**
 * Entry points into the host app's router modules.
 */
public interface MetaRouter {

  boolean goHome();

  boolean gotoLogin();

  boolean sendBroadcast(Intent intent);

  /**
   * RouterBridge returns 0 when the host is not installed or the version could not be read.
   */
  int getVersionCode();

  boolean refreshUserInfo();
  
}
