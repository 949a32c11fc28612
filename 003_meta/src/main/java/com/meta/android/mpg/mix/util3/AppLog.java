package com.meta.android.mpg.mix.util3;

import android.util.Log;

/**
 * printf-style log lines. The static methods write under one tag; {@link #tag(String)} and
 * {@link #forTag(String)} give a logger that writes under another tag. A message is formatted
 * only when arguments are passed, so a message with a literal percent sign is logged unchanged.
 */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    /**
     * Nothing to set up: the lines go straight to android.util.Log.
     */
    public static void init() {
    }

    public static TaggedLog tag(String tag) {
        return new TaggedLog(tag);
    }

    public static TaggedLog forTag(String tag) {
        return new TaggedLog(tag);
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void d(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void i(String format, Object... args) {
        write(Log.INFO, TAG, null, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, null, format, args);
    }

    public static void w(String format, Object... args) {
        write(Log.WARN, TAG, null, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, TAG, null, format, args);
    }

    public static void e(String format, Object... args) {
        write(Log.ERROR, TAG, null, format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, TAG, null, format, args);
    }

    public static void e(Throwable t) {
        write(Log.ERROR, TAG, t, "");
    }

    public static void e(Throwable t, String format, Object... args) {
        write(Log.ERROR, TAG, t, format, args);
    }

    public static void error(Throwable t, String format, Object... args) {
        write(Log.ERROR, TAG, t, format, args);
    }

    public static void logError(Throwable t, String message) {
        write(Log.ERROR, TAG, t, message);
    }

    public static void logException(Throwable t, String message) {
        write(Log.ERROR, TAG, t, message);
    }

    /**
     * A Throwable, if any, is appended to the message as its stack trace.
     */
    private static void write(int priority, String tag, Throwable t, String format, Object... args) {
        String message = args.length > 0 ? String.format(format, args) : format;
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }

    /**
     * Writes under the tag it was made for.
     */
    public static final class TaggedLog {

        private final String tag;

        private TaggedLog(String tag) {
            this.tag = tag;
        }

        public void log(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void d(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void debug(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void i(String format, Object... args) {
            write(Log.INFO, tag, null, format, args);
        }

        public void info(String format, Object... args) {
            write(Log.INFO, tag, null, format, args);
        }

        public void w(String format, Object... args) {
            write(Log.WARN, tag, null, format, args);
        }

        public void e(String format, Object... args) {
            write(Log.ERROR, tag, null, format, args);
        }

        public void error(String format, Object... args) {
            write(Log.ERROR, tag, null, format, args);
        }
    }
}
