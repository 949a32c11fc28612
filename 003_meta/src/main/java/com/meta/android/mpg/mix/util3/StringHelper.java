package com.meta.android.mpg.mix.util3;

import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.codec.StringCodec;

/**
 * Names under which callers read their stored strings. There is no decoder: each value comes back
 * as it is, through StringCodec.decode.
 */
public final class StringHelper {

    public static String decode(String value) {
        return StringCodec.decode(value);
    }

    public static String convert(String value) {
        return StringCodec.decode(value);
    }

    public static String normalize(String value) {
        return StringCodec.decode(value);
    }

    public static String fromString(String value) {
        return StringCodec.decode(value);
    }

    public static String nullToEmpty(String value) {
        return StringUtils.nullToEmpty(value);
    }
}
