/*
 * Stores and reads booleans, ints, longs, strings and string sets in SharedPreferences for the
 * SDK. The methods with a 2 suffix do the work, the unsuffixed putString, getString, putLong,
 * getLong and remove forward to them, and get/put handle strings in a caller-named file. All
 * writes use apply(), so a value is visible to reads at once while the disk write finishes in the
 * background.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;

import java.util.Set;

/**
 * Thin wrappers over the private "mpg_common" preferences file that every method here shares,
 * except get/put, which name their file and use AppContext. A null context turns writes into
 * no-ops and makes reads return the supplied default.
 */
public final class PrefsUtil {

    public static void putBoolean2(final Context context, final String key,
            final boolean value) {
        if (context != null) {
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                    .edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean2(final Context context, final String key,
            final boolean def) {
        if (context != null) {
            // A key stored with another type makes SharedPreferences throw ClassCastException,
            // which is not caught here.
            return context
                    .getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                    .getBoolean(key, def);
        }
        return def;
    }

    public static void putInt2(final Context context, final String key, final int value) {
        if (context != null) {
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                    .edit().putInt(key, value).apply();
        }
    }

    public static int getInt2(final Context context, final String key, final int def) {
        if (context != null) {
            return context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).getInt(key,
                    def);
        }
        return def;
    }

    public static Set<String> getStringSet2(Context context, final String key,
            final Set<String> def) {
        if (context != null) {
            // The returned set belongs to SharedPreferences; edit a copy and write it back with
            // putStringSet2 rather than changing it in place.
            return context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).getStringSet(
                    key,
                    def);
        }
        return def;
    }

    public static void putStringSet2(Context context, String key, Set<String> value) {
        if (context != null) {
            // Storing a null set removes the key, as SharedPreferences.Editor does for null
            // values.
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet(key, value)
                    .apply();
        }
    }

    public static void putLong2(final Context context, final String key, final long value) {
        if (context != null) {
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                    .edit()
                    .putLong(key, value)
                    .apply();
        }
    }

    public static long getLong2(final Context context, final String key, final long def) {
        if (context != null) {
            return context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).getLong(key,
                    def);
        }
        return def;
    }

    public static void putString2(final Context context, final String key, final String value) {
        if (context != null) {
            // A null value removes the key in the same way.
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).edit().putString(key,
                    value).apply();
        }
    }

    public static String getString2(final Context context, final String key, final String def) {
        if (context != null) {
            return context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).getString(key,
                    def);
        }
        return def;
    }

    public static void remove2(final Context context, final String key) {
        if (context != null) {
            // Removing a key that is absent is a no-op.
            context.getSharedPreferences("mpg_common", Context.MODE_PRIVATE).edit()
                    .remove(key)
                    .apply();
        }
    }

    /**
     * Forwards unchanged to putString2, so both names write the same key in mpg_common.
     */
    public static void putString(Context context, String key, String value) {
        putString2(context, key, value);
    }

    public static String getString(Context context, String key, String def) {
        return getString2(context, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        putLong2(context, key, value);
    }

    public static long getLong(Context context, String key, long def) {
        return getLong2(context, key, def);
    }

    public static void remove(Context context, String key) {
        remove2(context, key);
    }

    public static void put(String fileName, String key, String value) {
        // Uses AppContext.get() rather than a passed context; if it returns null the write is
        // skipped silently.
        Context context = AppContext.get();
        if (context != null) {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key,
                    value).apply();
        }
    }

    /**
     * fileName selects the preferences file, so equal keys in mpg_common and in another file are
     * separate values; get("a", "k", d) never sees putString2(ctx, "k", v).
     */
    public static String get(String fileName, String key, String def) {
        Context context = AppContext.get();
        if (context != null) {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key,
                    def);
        }
        return def;
    }
}
