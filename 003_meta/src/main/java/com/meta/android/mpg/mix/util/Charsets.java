package com.meta.android.mpg.mix.util;

import java.nio.charset.Charset;

public class Charsets {

    public static final Charset UTF8 = Charset.forName("UTF-8");
}
