package com.meta.android.mpg.initialize.internal.check;

/**
 * The libraries the SDK needs beside it in the game, each found by any one of its classes.
 */
public enum DependencyLibrary {
    GSON("gson", new String[]{"com.google.gson.Gson"}),
    OKHTTP("okhttp3", new String[]{"okhttp3.OkHttpClient"}),
    GLIDE("glide", new String[]{"com.bumptech.glide.Glide"}),
    SUPPORT_V4("support-v4", new String[]{"android.support.v4.view.ViewCompat", "androidx.core.view.ViewCompat"}),
    ZXING("zxing", new String[]{"com.google.zxing.MultiFormatWriter"});

    private final String libraryName;
    private final String[] clazz;

    DependencyLibrary(String libraryName, String[] clazz) {
        this.libraryName = libraryName;
        this.clazz = clazz;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String[] getClazz() {
        return clazz;
    }
}
