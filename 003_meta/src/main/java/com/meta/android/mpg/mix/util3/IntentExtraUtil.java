package com.meta.android.mpg.mix.util3;

import android.content.Intent;

public final class IntentExtraUtil {

    /**
     * A null intent or a read that throws yields defaultValue. A missing key yields null.
     */
    public static String getStringExtra(final Intent intent, final String key,
            final String defaultValue) {
        String value = defaultValue;
        try {
            value = intent.getStringExtra(key);
        } catch (Exception e) {
            LogUtils.w(new Object[]{"IntentExtraUtil", "getStringExtra error", e});
        }
        return value;
    }
}
