package com.meta.android.mpg.mix.util3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one Handler bound to the main Looper. runOnUiThread and its
 * two aliases run the task at once when already on the main thread and post it otherwise, while
 * post always queues it.
 */
public class ThreadUtil {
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

  public static void runOnMainThread(Runnable runnable) {
    runOnUiThread(runnable);
  }

  public static void runOnMain(Runnable runnable) {
    runOnUiThread(runnable);
  }

  public static void post(Runnable runnable) {
    mainHandler.post(runnable);
  }

  public static Handler getMainHandler() {
    return mainHandler;
  }

  public static Handler getHandler() {
    return mainHandler;
  }
}
