/*
 * Splits packed integers into version parts and scales integer amounts for display.
 */
package com.meta.android.mpg.common.util;

import java.util.Locale;

public class VersionFormatter {
  public static String formatVersion(int version) {
    // Hundreds, tens and ones: 231 gives 2, 3, 1, and 1234 gives 12, 3, 4. Zero tails pick the
    // shorter formats, so 200 passes one part and 230 passes two.
    int big = version / 100;
    int mid = (version % 100) / 10;
    int small = version % 10;
    if (mid == 0 && small == 0) {
      return String.format(Locale.CHINESE, "", big);
    } else if (small == 0) {
      return String.format(Locale.CHINESE, "", big, mid);
    } else {
      return String.format(Locale.CHINESE, "", big, mid, small);
    }
  }

  public static String format(int value, int type) {
    if (type == 1) {
      return String.format(Locale.CHINESE, "", value);
    } else if (type == 2) {
      // Type 2 passes the value divided by 100 as a float, e.g. 250 as 2.5; unknown types give an
      // empty string.
      return String.format(Locale.CHINESE, "", value * 1.0f / 100);
    } else {
      return "";
    }
  }

  /**
   * An amount in fen, shown in yuan with two decimals (600 gives "6.00").
   */
  public static String formatAmount(int amount) {
    return java.math.BigDecimal.valueOf(amount, 2).toPlainString();
  }

  public static String formatPrice(int price, int priceType) {
    return format(price, priceType);
  }
}
