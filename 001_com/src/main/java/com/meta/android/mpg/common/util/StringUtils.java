package com.meta.android.mpg.common.util;

import android.text.TextUtils;

public class StringUtils {
  public static boolean isAnyEmpty(String... args) {
    if (args == null) {
      return true;
    }
    boolean isAnyEmpty = false;
    for (String str : args) {
      if (TextUtils.isEmpty(str)) {
        isAnyEmpty = true;
        break;
      }
    }
    return isAnyEmpty;
  }

  public static <T> T emptyToDefault(String str) {
    T newStr = TextUtils.isEmpty(str) ? (T) "" : (T) str;
    return newStr;
  }
}
