/*
 * Holds one shared UTF-8 Charset constant, exposed under three names that all refer to it.
 */
package com.meta.android.mpg.mix.util;

import java.nio.charset.Charset;

public class Charsets {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final Charset DEFAULT = UTF8;

    public static final Charset DEFAULT_CHARSET = UTF8;
}
