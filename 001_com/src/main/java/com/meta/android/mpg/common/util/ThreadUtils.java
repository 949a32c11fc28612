package com.meta.android.mpg.common.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void runOnUiThread(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }
}
