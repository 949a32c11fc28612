/*
 * Builds a new map of common request parameters from the SDK core, locator and config singletons
 * each time it is called. The device-derived id depends on whether the user agreement has been
 * accepted and on whether the code runs in the host app. Optional keys such as smId and gameId
 * appear only when their source data exists.
 */
package com.meta.android.mpg.mix.params;

import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.AppVersionUtil;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建请求参数
 */
public class CommonParams {

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SdkCore.getInstance().getAppId());
        params.put("cpId", String.valueOf(SdkCore.getInstance().getAppKey()));
        String packageName = SdkCore.getInstance().getPackageName();
        String selfPackageName = SdkLocator.getInstance().getPackageName();
        params.put("gamePackageName", packageName);
        // In a virtual environment the locator's own package name is sent; otherwise a fixed
        // package name.
        params.put("selfPackageName", SdkLocator.getInstance().isVirtual() ? selfPackageName : "com.meta.box");
        params.put("appVersionCode", String.valueOf(SdkConfig.getInstance().getAppVersionCode()));
        params.put("gameVersionCode", String.valueOf(AppVersionUtil.getVersionCode(packageName)));
        params.put("sdkVersion", String.valueOf(VersionInfo.getVersionName()));

        // The device id is fetched only after the user agreement is accepted; otherwise it is an empty string.
        String v3Id = AgreementPrefs.isAgreed(AppContext.getContext()) ? DeviceUtils.getDeviceId(AppContext.getContext()) : "";
        String onlyId;
        Map<String, Object> extraInfo = SdkConfig.getInstance().getExtraInfo();
        // In the host app, or without extra info, onlyId is the device id; otherwise both onlyId
        // and smId come from extra info, where a missing key becomes the text "null" through
        // String.valueOf before toSafeString.
        if (SdkLocator.getInstance().isHostApp() || extraInfo == null) {
            onlyId = v3Id;
        } else {
            onlyId = String.valueOf(extraInfo.get("onlyId"));
            params.put("smId", StringUtils.toSafeString(String.valueOf(extraInfo.get("smid"))));
        }
        params.put("onlyId", StringUtils.toSafeString(onlyId));
        params.put("env",SdkLocator.getInstance().isVirtual()?"virtual":"system");

        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        // gameId is sent only when an init config exists and its gameId is non-empty.
        if (initConfig!=null&&!StringUtils.isEmpty(initConfig.gameId)) {
            params.put("gameId", initConfig.gameId);
        }
        params.put("metapaychannel", SdkCore.getInstance().resolveChannel());

        return params;
    }
}
