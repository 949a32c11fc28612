package com.meta.android.mpg.mix.util3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond times with SimpleDateFormat in the default time zone, and turns the gap
 * between two times into hours, minutes and seconds.
 */
public final class TimeUtil {

    /**
     * 毫秒时间戳格式化为 "yyyy-MM-dd HH:mm"（默认时区）
     */
    public static String formatTime(long timeMillis) {
        return formatTime(timeMillis, "yyyy-MM-dd HH:mm");
    }

    /**
     * SimpleDateFormat 不是线程安全的，每次调用新建一个
     */
    public static String formatTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 两个毫秒时刻之差，格式为 "HH:mm:ss"
     */
    public static String formatDuration(long startMillis, long endMillis) {
        // Integer division drops leftover milliseconds; e.g. 3,725,000 ms gives 3725 s, printed
        // 01:02:05, and hours are not capped at 24.
        long seconds = (endMillis - startMillis) / 1000L;
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
