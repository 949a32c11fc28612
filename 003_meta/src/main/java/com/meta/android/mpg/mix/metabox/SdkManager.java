/*
 * Gives callers the bridge singleton typed only as MetaSdkApi.
 */
package com.meta.android.mpg.mix.metabox;

public final class SdkManager {

    public static MetaSdkApi getApi() {
        return MetaBoxBridge.getInstance();
    }
}
