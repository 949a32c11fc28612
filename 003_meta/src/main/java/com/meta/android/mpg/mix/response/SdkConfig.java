/*
 * Stores the InitParams and application context that init supplies, for the getters to read.
 * Before init runs each getter returns a fallback: null, false, Boolean.TRUE for isGame or "app"
 * for getAppType.
 */
package com.meta.android.mpg.mix.response;

import android.content.Context;

import com.meta.sdk.open.model.EnvType;
import com.meta.sdk.open.model.InitParams;

/**
 * SDK配置信息
 */
public class SdkConfig {

    public static SdkConfig instance;
    public InitParams appInfo;
    public Context context;

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void init(Context context, InitParams info) {
        this.appInfo = info;
        // Only the application context is kept, so the stored reference does not tie this
        // singleton to the caller's activity.
        this.context = context.getApplicationContext();
    }

    public String getAppKey() {
        return appInfo != null ? appInfo.getAppId() : null;
    }

    public EnvType getEnvType() {
        return appInfo != null ? appInfo.getEnvType() : null;
    }

    public boolean isSandbox() {
        return appInfo != null && appInfo.isDebug();
    }

    public String getPackageName() {
        return context != null ? context.getPackageName() : null;
    }

    public Boolean isGame() {
        return appInfo != null ? "game".equals(appInfo.getSource()) : Boolean.TRUE;
    }

    public String getAppType() {
        String appType = appInfo == null ? null : appInfo.getSource();
        // A null source defaults to "app" before normalize, which returns it unchanged.
        if (appType == null) {
            appType = "app";
        }
        return AppTypes.normalize(appType);
    }
}
