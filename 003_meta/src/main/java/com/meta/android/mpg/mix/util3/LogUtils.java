/*
 * Joins any number of values into one "; "-separated line and sends it to AppLog under a tag. This
 * happens only when android.util.Log reports that level enabled for the tag. Overloads without a
 * tag use defaultTag, and log is an alias for d.
 */
package com.meta.android.mpg.mix.util3;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtils {

    private static final String defaultTag = StringHelper.nullToEmpty("");

    public static void d(Object... messages) {
        d(defaultTag, messages);
    }

    public static void d(String tag, Object... messages) {
        if (isLoggable(tag, Log.DEBUG)) {
            AppLog.forTag(tag).d(toMessage(messages));
        }
    }

    public static void i(Object... messages) {
        i(defaultTag, messages);
    }

    public static void i(String tag, Object... messages) {
        if (isLoggable(tag, Log.INFO)) {
            AppLog.forTag(tag).i(toMessage(messages));
        }
    }

    public static void e(Object... messages) {
        e(defaultTag, messages);
    }

    public static void e(String tag, Object... messages) {
        if (isLoggable(tag, Log.ERROR)) {
            AppLog.forTag(tag).e(toMessage(messages));
        }
    }

    public static void w(Object... messages) {
        w(defaultTag, messages);
    }

    public static void w(String tag, Object... messages) {
        if (isLoggable(tag, Log.WARN)) {
            AppLog.forTag(tag).w(toMessage(messages));
        }
    }

    public static void log(String tag, Object... messages) {
        d(tag, messages);
    }

    private static boolean isLoggable(String tag, int level) {
        // Log.isLoggable throws IllegalArgumentException for tags over 23 characters on older
        // Android versions, so only the first 23 are checked. The full tag is still passed to
        // AppLog.
        if (tag != null && tag.length() > 23) {
            tag = tag.substring(0, 23); // Keep the tag within 23 chars for Log.isLoggable.
        }
        return Log.isLoggable(tag, level);
    }

    private static String toMessage(Object[] messages) {
        if (messages == null) {
            // A null varargs array, as from d((Object[]) null), yields a null message.
            return null;
        }

        final String[] strings = new String[messages.length];
        for (int i = 0, length = strings.length; i < length; ++i) {
            final Object message = messages[i];
            if (message == null) {
                // Null elements print as "nullptr" and throwables as their full stack trace; for
                // example ("load", null, 3) becomes "load; nullptr; 3".
                strings[i] = "nullptr";
            } else if (message instanceof Throwable) {
                strings[i] = StringHelper.nullToEmpty("") + Log.getStackTraceString((Throwable) message);
            } else {
                strings[i] = message.toString();
            }
        }

        return TextUtils.join("; ", strings);
    }
}
