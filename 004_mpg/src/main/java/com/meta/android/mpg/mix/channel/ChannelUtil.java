/*
 * Reads a distribution channel name out of the installed APK file. It finds the APK path from the
 * application info, asks PayloadReader for channel data first, and falls back to the V1 scheme
 * reader only when that returns nothing. getChannel keeps the first channel it finds in a static
 * field.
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

public final class ChannelUtil {

    private static String channel;

    @Nullable
    public static String getChannel(@NonNull Context context) {
        // resolveChannel gets a null default here. If no payload is found, the cache stays null,
        // so every later call reads the APK again and returns "main" until a channel turns up.
        if (channel == null) {
            channel = resolveChannel(context, null);
        }
        return channel != null ? channel : "main";
    }

    @Nullable
    public static String resolveChannel(@NonNull Context context, @NonNull String defaultValue) {
        String channel;
        ChannelInfo payload = findChannelPayload(context);
        if (payload == null) {
            channel = defaultValue;
        } else {
            channel = payload.getChannel();
        }
        return channel;
    }

    @Nullable
    public static ChannelInfo findChannelPayload(@NonNull Context context) {
        String sourceDir = getSourceDir(context);
        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }
        File sourceApk = new File(sourceDir);
        // Payload data takes priority: when PayloadReader finds something, the V1 check below
        // never runs.
        ChannelInfo payload = PayloadReader.readChannelInfo(sourceApk);
        if (payload != null) {
            return payload;
        }
        String guessV1Channel = "";
        try {
            if (V1SchemeUtil.containsChannel(sourceApk)) {
                guessV1Channel = V1SchemeUtil.readChannel(sourceApk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(guessV1Channel)) {
            return null;
        }
        // The V1 fallback only gives a channel name, so the second ChannelInfo field is null.
        payload = new ChannelInfo(guessV1Channel, null);
        return payload;
    }

    @Nullable
    private static String getSourceDir(@NonNull Context context) {
        String result = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (info == null) {
                return null;
            }
            result = info.sourceDir;
        } catch (Throwable e) {
            return result;
        }
        return result;
    }
}
