package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.url.EnvironmentSelector;
import com.meta.android.mpg.mix.url.SdkConfig;

public class PrefixHelper {

    /**
     * Uses the combine host while the token is valid, otherwise the API host. The path is appended
     * as-is, with no separator added.
     */
    public static String addPrefix(String path) {
        String host = EnvironmentSelector.getInstance().getApiUrl();
        if (SdkConfig.getInstance().isTokenValid()) {
            host = EnvironmentSelector.getInstance().getCombineUrl();
        }
        return host + path;
    }

    /**
     * Same as addPrefix.
     */
    public static String withPrefix(String path) {
        return addPrefix(path);
    }

    /**
     * Same as addPrefix.
     */
    public static String buildPath(String path) {
        return addPrefix(path);
    }
}
