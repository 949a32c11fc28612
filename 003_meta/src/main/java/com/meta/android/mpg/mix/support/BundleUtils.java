/*
 * Typed reads from an optional Bundle. They fall back to a default or to null when the bundle is
 * missing or the value has the wrong type, instead of failing.
 */
package com.meta.android.mpg.mix.support;

import android.os.Bundle;

/**
 * Reads values from a bundle that may be null or may hold a value of another type.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        // There is no widening: a Long stored under the key, such as 5L, gives defaultValue rather
        // than 5.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static String getString(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static byte[] getByteArray(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get(key);
        // Only a byte[] passes; any other array type gives null.
        return value instanceof byte[] ? (byte[]) value : null;
    }
}
