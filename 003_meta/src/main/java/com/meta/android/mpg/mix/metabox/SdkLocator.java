package com.meta.android.mpg.mix.metabox;

public class SdkLocator {
    public static MetaSdk getSdk() {
        return MetaSdkImpl.getInstance();
    }
}
