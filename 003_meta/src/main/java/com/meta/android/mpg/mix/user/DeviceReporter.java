/*
 * Sends one JSON POST to the device upload path. It carries the app version, Build fields, device
 * identifiers and the current uuid. Nothing is sent unless SdkLocator is enabled, and no callback
 * is passed, so the response is not used.
 */
package com.meta.android.mpg.mix.user;

import android.os.Build;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceReporter {


    /**
     * The prefixed path is built once, when the class is loaded.
     */
    private static final String uploadPath = PrefixHelper.addPrefix("user/v1/device/upload");

    private static class InstanceHolder {
        public static final DeviceReporter instance = new DeviceReporter();
    }

    public static DeviceReporter getInstance() {
        return InstanceHolder.instance;
    }

    public void upload() {
        if (!SdkLocator.getInstance().isEnabled()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appversioncode", SdkConfig.getInstance().getAppVersionCode());
        params.put("appversionname", SdkConfig.getInstance().getAppVersionName());
        params.put("devicebrand", Build.BRAND);
        params.put("devicemanufacturer", Build.MANUFACTURER);
        params.put("devicemodel", Build.MODEL);
        // Brand and model are joined with no separator, so brand "Ab" and model "C1" give "AbC1".
        params.put("devicename", Build.BRAND + Build.MODEL);
        params.put("androidId", DeviceUtils.getAndroidId(AppContext.getContext()));
        params.put("installationid", DeviceUtils.getInstallationId(AppContext.getContext()));
        // The identifier source is sent as a hash through StringUtils.hash, not as the raw string.
        params.put("onlyid", StringUtils.hash(DeviceUtils.getOnlyIdSource(AppContext.getContext())));
        // A fixed package name is sent here, not the game's own package.
        params.put("packagename", "com.meta.box");
        params.put("systemversion", DeviceUtils.getSystemVersion());
        // This is empty when no account is in memory, because getUuid does not load the cached
        // account.
        params.put("uuid", AccountManager.getInstance().getUuid());
        HttpClient.getInstance().postJson(uploadPath, params, null);
    }
}
