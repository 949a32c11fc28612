/*
 * Reads the list of root views held by the platform's window manager through reflection on hidden
 * fields. The static initializer picks the window manager class and field name for the running SDK
 * level. getViews reads the singleton from that static field, then its mViews list.
 */
package com.meta.android.mpg.common.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 通过反射获取 WindowManager 中保存的所有根 View
 */
public final class WindowManagerReflection {
  private static String windowManagerFieldName;

  private static Class<?> windowManagerClass;
  static {
    try {
      String name =
          Build.VERSION.SDK_INT >= 17 ? "android.view.WindowManagerGlobal"
              : "android.view.WindowManagerImpl";
      windowManagerClass = Class.forName(name);
      resolveFieldName();
    } catch (ClassNotFoundException e) {
      // A missing class becomes a RuntimeException, so class initialization fails and later uses
      // of this class throw.
      throw new RuntimeException(e);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings("unchecked")
  public static ArrayList<View> getViews() {
    try {
      Field mViews = windowManagerClass.getDeclaredField("mViews");
      Field mWindowManager = windowManagerClass.getDeclaredField(windowManagerFieldName);

      mViews.setAccessible(true);
      mWindowManager.setAccessible(true);

      // The field is static, so no receiver is passed.
      Object windowManager = mWindowManager.get(null);
      return (ArrayList<View>) mViews.get(windowManager);
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Any reflection failure is printed and yields null, so callers must handle null.
    return null;
  }


  private static void resolveFieldName() {
    if (Build.VERSION.SDK_INT >= 17) {
      windowManagerFieldName = "sDefaultWindowManager";
    } else if (Build.VERSION.SDK_INT >= 13) {
      windowManagerFieldName = "sWindowManager";
    } else {
      windowManagerFieldName = "mWindowManager";
    }
  }
}
