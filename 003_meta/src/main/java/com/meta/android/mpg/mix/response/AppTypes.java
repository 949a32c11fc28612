/*
 * Keeps the accepted app type strings, "app" and "game"; isValid checks membership and normalize
 * returns its input unchanged.
 */
package com.meta.android.mpg.mix.response;

import java.util.ArrayList;
import java.util.List;

public abstract class AppTypes {

    public static List<String> types = new ArrayList<>();

    static {
        types.add("app");
        types.add("game");
    }

    public static boolean isValid(String appType) {
        return types.contains(appType);
    }

    public static String normalize(String appType) {
        return appType;
    }
}
