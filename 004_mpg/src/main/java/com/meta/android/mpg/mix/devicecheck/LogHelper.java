/*
 * Routes debug, info and error messages to AppLog, each only when Log.isLoggable allows that level
 * for the tag. The tagless overloads use a fixed tag decoded by StringCodec at class load, and d
 * simply forwards to debug. Varargs are joined with "; ", so ("a", null, 3) becomes "a; nullptr;
 * 3", and a Throwable becomes a decoded prefix followed by its full stack trace.
 */
package com.meta.android.mpg.mix.devicecheck;

import android.text.TextUtils;
import android.util.Log;

import com.meta.android.mpg.mix.codec.StringCodec;
import com.meta.android.mpg.mix.util3.AppLog;

/**
 * Lightweight logging wrapper.
 */
public final class LogHelper {
  private static final String TAG = StringCodec.decode("TXBnTG9n");

  public static void debug(Object... msg) {
    debug(TAG, msg);
  }

  public static void d(Object... msg) {
    debug(msg);
  }

  public static void debug(String name, Object... msg) {
    if (isLoggable(name, Log.DEBUG)) {
      AppLog.forTag(name).debug(formatMessage(msg), new Object[0]);
    }
  }

  public static void info(Object... msg) {
    info(TAG, msg);
  }

  public static void info(String name, Object... msg) {
    if (isLoggable(name, Log.INFO)) {
      AppLog.forTag(name).info(formatMessage(msg));
    }
  }

  public static void error(Object... msg) {
    error(TAG, msg);
  }

  public static void error(String name, Object... msg) {
    if (isLoggable(name, Log.ERROR)) {
      AppLog.forTag(name).error(formatMessage(msg));
    }
  }

  // Tags longer than 23 characters are cut to 23 before the check
  private static boolean isLoggable(String tag, int level) {
    // On older Android releases Log.isLoggable throws IllegalArgumentException for tags over 23
    // characters, which this truncation avoids.
    if (tag != null && tag.length() > 23) {
      tag = tag.substring(0, 23);
    }
    return Log.isLoggable(tag, level);
  }

  private static String formatMessage(Object[] msg) {
    // A null array yields a null message rather than an empty string.
    if (msg == null) {
      return null;
    }
    String[] strings = new String[msg.length];
    for (int i = 0; i < strings.length; i++) {
      Object o = msg[i];
      if (o == null) {
        strings[i] = "nullptr";
      } else if (o instanceof Throwable) {
        strings[i] = StringCodec.decode("5bey5o2V6I635byC5bi477ya") + Log.getStackTraceString((Throwable) o);
      } else {
        strings[i] = o.toString();
      }
    }
    return TextUtils.join("; ", strings);
  }
}
