/*
 * Thin wrapper over android.util.Log: each method checks Log.isLoggable for its tag and level,
 * then joins its arguments into one message. The alias methods mostly forward to logInfo, which
 * logs at debug level. e forwards to logError, and warn and logVerbose check their own levels.
 */
package com.meta.android.sdk.analytics.mix.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志类.
 */
public final class Logger {

    public Logger() {
    }

    /**
     * 记录一条信息级别的日志.
     */
    public static void logInfo(Object... args) {
        logInfo("Meta-Analytics", args);
    }

    public static void logInfo(String tag, Object... args) {
        // Log.isLoggable defaults to INFO and above, so these debug lines appear only when the
        // tag's level has been lowered.
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, formatArgs(args));
        }
    }

    /**
     * 记录一条错误级别的日志.
     */
    public static void logError(Object... args) {
        logError("Meta-Analytics", args);
    }

    public static void logError(String tag, Object... args) {
        if (isLoggable(tag, Log.ERROR)) {
            Log.e(tag, formatArgs(args));
        }
    }

    public static void log(Object... args) {
        logInfo(args);
    }

    public static void print(Object... args) {
        logInfo(args);
    }

    public static void d(Object... args) {
        logInfo(args);
    }

    public static void i(Object... args) {
        logInfo(args);
    }

    public static void info(Object... args) {
        logInfo(args);
    }

    public static void debug(Object... args) {
        logInfo(args);
    }

    public static void debug(String tag, Object... args) {
        logInfo(tag, args);
    }

    public static void logTagged(String tag, Object... args) {
        logInfo(tag, args);
    }

    public static void e(Object... args) {
        logError(args);
    }

    public static void warn(Object... args) {
        if (isLoggable("Meta-Analytics", Log.WARN)) {
            Log.w("Meta-Analytics", formatArgs(args));
        }
    }

    public static void logVerbose(String tag, Object... args) {
        if (isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, formatArgs(args));
        }
    }

    public static boolean isLoggable(String tag, int log) {
        // Tags longer than 23 characters are cut here because Log.isLoggable rejects them with
        // IllegalArgumentException on older Android versions; Log.d and the others still receive
        // the full tag.
        if (tag != null && tag.length() > 23) {
            tag = tag.substring(0, 23);
        }

        return Log.isLoggable(tag, log);
    }

    /**
     * Example: {"send", null, 3} becomes "send; nullptr; 3", and a Throwable becomes a prefix plus
     * its full stack trace. A null array returns null.
     */
    public static String formatArgs(final Object[] args) {
        if (args == null) {
            return null;
        }

        final String[] parts = new String[args.length];
        for (int i = 0; i < parts.length; i++) {
            final Object arg = args[i];
            if (arg == null) {
                parts[i] = "nullptr";
            } else if (arg instanceof Throwable) {
                parts[i] = "已捕获异常：" + Log.getStackTraceString((Throwable) arg);
            } else {
                parts[i] = arg.toString();
            }
        }
        return TextUtils.join("; ", parts);
    }

}
