/*
 * Null-tolerant string helpers over TextUtils: emptiness checks, null-to-empty conversion,
 * trimming, a digit-format test and a hash.
 */
package com.meta.android.mpg.common.util;

import android.text.TextUtils;


public class StringUtils {
  public static boolean isAnyEmpty(String... args) {
    // A null array counts as empty; an empty array gives false.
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
    // Null and empty both map to "", and anything else is returned unchanged, cast to whatever
    // type the caller expects.
    return TextUtils.isEmpty(str) ? (T) "" : (T) str;
  }

  public static boolean isEmpty(CharSequence str) {
    return TextUtils.isEmpty(str);
  }

  public static String nullToEmpty(String str) {
    return str == null ? "" : str;
  }

  public static String safeString(String str) {
    return nullToEmpty(str);
  }

  public static String toSafeString(String str) {
    return nullToEmpty(str);
  }

  public static String trim(String str) {
    return str == null ? null : str.trim();
  }

  /**
   * Plain decimal digits with an optional fraction, e.g. "10" or "8.5".
   */
  public static boolean isNumber(String str) {
    // No sign, leading dot or exponent is accepted: "-1", ".5" and "1e3" all give false.
    return !TextUtils.isEmpty(str) && str.matches("\\d+(\\.\\d+)?");
  }

  /**
   * MD5 of the UTF-8 bytes as lowercase hex; null or empty input gives "".
   */
  public static String hash(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    }
    return CryptoHelper.Encoder.encode(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }
}
