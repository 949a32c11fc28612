/*
 * Reads extras from an Intent or Bundle while catching any exception from a null container or a
 * failed read, logging it and returning a fallback.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Intent;
import android.os.Bundle;

public class IntentExtraUtil {

    public static String getStringExtra(final Intent intent, final String key,
            final String defaultValue) {
        String value = defaultValue;
        try {
            // A missing key makes getStringExtra return null, which overwrites defaultValue; only
            // a thrown read keeps the default, which is why getString adds its own null check.
            value = intent.getStringExtra(key);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getStringExtra error", e});
        }
        return value;
    }

    /**
     * A null intent, a missing key or a read that throws yields defaultValue.
     */
    public static String getString(final Intent intent, final String key, final String defaultValue) {
        String value = getStringExtra(intent, key, defaultValue);
        return value == null ? defaultValue : value;
    }

    public static int getInt(final Intent intent, final String key, final int defaultValue) {
        int value = defaultValue;
        try {
            // A missing key yields defaultValue from getIntExtra itself; a null intent throws and
            // keeps the default.
            value = intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getInt error", e});
        }
        return value;
    }

    public static byte[] getByteArray(final Intent intent, final String key, final byte[] defaultValue) {
        byte[] value = defaultValue;
        try {
            value = intent.getByteArrayExtra(key);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getByteArray error", e});
        }
        // A missing key or a null stored value also falls back to defaultValue.
        return value == null ? defaultValue : value;
    }

    public static int getInt(final Bundle bundle, final String key, final int defaultValue) {
        int value = defaultValue;
        try {
            // Same fallbacks as the Intent version: missing key or null bundle both give
            // defaultValue.
            value = bundle.getInt(key, defaultValue);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getInt error", e});
        }
        return value;
    }

    /**
     * A null bundle, a missing key or a read that throws yields null.
     */
    public static String getString(final Bundle bundle, final String key) {
        String value = null;
        try {
            value = bundle.getString(key);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getString error", e});
        }
        return value;
    }

    public static byte[] getByteArray(final Bundle bundle, final String key) {
        // There is no default parameter: a missing key, a null bundle or a failed read all give
        // null.
        byte[] value = null;
        try {
            value = bundle.getByteArray(key);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getByteArray error", e});
        }
        return value;
    }
}
