/*
 * Public entry point for the SDK: init stores the app key and sets up app and channel information,
 * and each later track call forwards the event and its extras to the shared EventDispatcher.
 */
package com.meta.android.sdk.analytics;

import android.content.Context;

import com.meta.android.sdk.analytics.mix.dispatch.EventDispatcher;
import com.meta.android.sdk.analytics.mix.util.AppInfo;

import java.util.Collections;
import java.util.Map;

/**
 * 统计日志提供方，对外提供SDK的能力.
 */
public final class AnalyticsSdk {

    /**
     * Set only by init; until it is true, every track call throws.
     */
    private static boolean isInited = false;

    public static void init(Context context, String appKey) {
        AppInfo.init(context, appKey);
        isInited = true;
    }

    public static void track(Event event) {
        track(event, Collections.<String, Object>emptyMap());
    }

    public static void track(Event event, Map<String, Object> extra) {
        if (isInited) {
            EventDispatcher.getInstance().send(event, extra);
        } else {
            throw new RuntimeException("请先初始化");
        }
    }
}
