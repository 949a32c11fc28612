/*
 * Static number helpers. parseLong turns text into a long and yields 0 on any parse failure;
 * parseGameId and format(String) simply delegate to it. format(float, String) widens the float
 * through BigDecimal.valueOf before applying the DecimalFormat pattern. formatSize picks gigabytes
 * or megabytes with one decimal place.
 */
package com.meta.android.mpg.mix.util3;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    public static String format(float number, String fmt) {
        return new DecimalFormat(fmt).format(BigDecimal.valueOf(number));
    }

    /**
     * Null, empty, non-numeric or out-of-range input all return 0, the same value that "0" gives.
     */
    public static long parseLong(String value) {
        long ret = 0;
        try {
            ret = Long.parseLong(value);
        } catch (Exception e) {

        }
        return ret;
    }

    public static long parseGameId(String value) {
        return parseLong(value);
    }

    /**
     * A numeric string as a long, as parseLong gives it (the event's gameid).
     */
    public static long format(String value) {
        return parseLong(value);
    }
  public static   String formatSize(long size) {
        String readableSizeString;
        // For example, 1610612736 gives "1.5G" and 1073741824 formats as "1.0", which is trimmed
        // to "1G". Sizes below 1 GiB stay in megabytes, so 524288 gives "0.5M".
        if (size >= 1024 * 1024 * 1024) { // 不小于1GB
            readableSizeString = String.format("%.1f", size * 1.f / (1024 * 1024 * 1024));
            if (readableSizeString.endsWith(".0")) { // 有后缀".0"时隐藏小数部分
                readableSizeString = readableSizeString.substring(0, readableSizeString.length() - 2) + "G";
            } else {
                readableSizeString += "G";
            }
        } else {
            // 取最小可用单位为兆(M)，小数点保留1位
            readableSizeString = String.format("%.1fM", size * 1.f / (1024 * 1024));
        }

        return readableSizeString;
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }
}
