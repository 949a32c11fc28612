/*
 * Finds the app's distribution channel by reading its own installed APK file, located through the
 * application's sourceDir. readPayload first asks PayloadReader for a ChannelInfo and, only if
 * that yields nothing, falls back to V1SchemeUtil. getChannelOrDefault maps a missing result to
 * the caller's default, and getChannel caches a found name in a static field.
 */
package com.meta.android.mpg.mix.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.readapk.common.V1SchemeUtil;
import com.meta.android.mpg.foundation.readapk.payload.ChannelInfo;
import com.meta.android.mpg.foundation.readapk.payload.PayloadReader;
import com.meta.android.mpg.common.util.StringUtils;

import java.io.File;

public final class ChannelUtils {
    /**
     * Holds the last channel found. It stays null while nothing is found, so every getChannel call
     * repeats the APK read until one succeeds.
     */
    private static String cachedChannel;

    @Nullable
    public static String getChannel(@NonNull Context context) {
        if (null == cachedChannel) {
            cachedChannel = getChannelOrDefault(context, null);
        }
        // With no channel in the APK the caller gets "main", but the cache is left null.
        return null == cachedChannel ? "main" : cachedChannel;
    }

    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defValue) {
        ChannelInfo metaOpChannelInfo = readPayload(context);
        return metaOpChannelInfo == null ? defValue : metaOpChannelInfo.getChannel();
    }

    @Nullable
    public static ChannelInfo readPayload(@NonNull Context context) {
        String source = getSourceDir(context);
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        File apk = new File(source);
        ChannelInfo payload = PayloadReader.readChannelInfo(apk);
        if (payload != null) {
            return payload;
        }
        // 没有 payload 时回退到 V1 签名方式读取
        String path = "";
        try {
            if (V1SchemeUtil.containsChannel(apk)) {
                path = V1SchemeUtil.readChannel(apk);
            }
        } catch (Exception e) {
            // A failure while reading the V1 channel is printed and then handled like an absent
            // channel.
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return new ChannelInfo(path, null);
    }

    @Nullable
    private static String getSourceDir(@NonNull Context context) {
        ApplicationInfo info;
        try {
            info = context.getApplicationInfo();
            return info != null ? info.sourceDir : null;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
