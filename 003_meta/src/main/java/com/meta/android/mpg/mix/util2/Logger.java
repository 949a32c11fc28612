/*
 * Wraps android.util.Log with a static level gate per severity, and the verbose, debug and info
 * variants can format their message with String.format.
 */
package com.meta.android.mpg.mix.util2;

import android.util.Log;

public class Logger {
    // Each method logs only while level does not exceed its threshold
    private static int level = 0;

    public static void verbose(String tag, String msg, Object... args) {
        if (level > 0) return;
        // Formatting runs only when arguments are given, so a message containing % with no
        // arguments is logged as written.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level > 1) return;
        Log.d(tag, msg);
    }

    /**
     * A call with just tag and message resolves to the two-argument overload above, not this
     * varargs one.
     */
    public static void debug(String tag, String msg, Object... args) {
        if (level > 1) return;
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level > 2) return;
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        if (level > 2) return;
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (level > 4) return;
        Log.e(tag, msg);
    }
}
