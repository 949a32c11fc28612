/*
 * Each reader wraps its lookup so that a bad or absent extra gives the caller's default instead of
 * a crash.
 */
package com.meta.android.mpg.common.util;

import android.content.Intent;

import com.meta.android.mpg.mix.util3.IntentExtraUtil;

/**
 * Reads intent extras; a missing key or a failed read gives defaultValue.
 */
public final class IntentExtras {

  public static String getString(Intent intent, String key, String defaultValue) {
    String value = IntentExtraUtil.getStringExtra(intent, key, defaultValue);
    // Maps a null from IntentExtraUtil back to defaultValue, so null comes back only when
    // defaultValue itself is null.
    return value == null ? defaultValue : value;
  }

  public static int getInt(Intent intent, String key, int defaultValue) {
    try {
      // A null intent throws a NullPointerException here, which is caught and turned into
      // defaultValue.
      return intent.getIntExtra(key, defaultValue);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static byte[] getByteArray(Intent intent, String key, byte[] defaultValue) {
    try {
      byte[] value = intent.getByteArrayExtra(key);
      // getByteArrayExtra takes no default and returns null for a missing key, so that null is
      // replaced with defaultValue here.
      return value == null ? defaultValue : value;
    } catch (Exception e) {
      return defaultValue;
    }
  }
}
