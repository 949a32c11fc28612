/*
 * Loads the SDK start-up configuration from the verification endpoint and falls back to the
 * configuration SdkCore already holds when the request or the server reports failure. A successful
 * fetch records the current time in preferences, hands the config to SdkCore, preloads menu icons
 * and then calls the callback. The fallback accepts the held config only if it has a gameId and,
 * when a saved time exists, is at most twelve hours old. The callback gets onFailure only after
 * the fallback has also returned false.
 */
package com.meta.android.mpg.mix.verification;

import android.text.TextUtils;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MenuItem;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 初始化配置加载
 */
public class InitConfigLoader {

    private static final String verificationPath = com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("combine/sdk/v1/verification");

    public void fetchConfig(DataCallback<InitConfig> callback) {
        HttpClient.getInstance().postJson(
                verificationPath,
                null,
                new ApiCallback<ApiResponse<InitConfig>>() {

                    @Override
                    public void onSuccess(ApiResponse<InitConfig> response) {
                        // A non-success code goes to this object's own onFailure, so business
                        // errors take the same cache fallback as network errors.
                        if (response.isSuccess()) {
                            // 成功时记录最后更新时间
                            if (response.data != null) {
                                cacheConfigTimestamp(response.data);
                            }
                            // This runs even when data is null; SdkCore is then given null, and
                            // the saved time is left unchanged.
                            SdkCore.getInstance().setInitConfig(response.data);
                            preloadMenuIcons(response.data);
                            if (callback != null) {
                                callback.onSuccess(response.data);
                            }
                        } else {
                            // 即使业务失败也尝试使用缓存
                            onFailure(response.code, response.message);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        LogUtils.e("InitializeDataSource", "Network request failed, attempting to use cached config. Code: " + errorCode + ", Message: " + errorMessage);

                        // 网络或业务失败，尝试使用缓存
                        if (loadCachedConfig(callback)) {
                            // 成功加载缓存，不回调失败
                            return;
                        }

                        // 缓存也失败，才回调真正的失败
                        if (callback != null) {
                            callback.onFailure(errorCode, errorMessage);
                        }
                    }
                }
        );
    }

    /**
     * 加载缓存配置
     * @param callback 回调，成功时回调onSuccess
     * @return true表示成功加载缓存，false表示缓存不可用
     */
    private boolean loadCachedConfig(DataCallback<InitConfig> callback) {
        try {
            InitConfig cachedConfig = SdkCore.getInstance().getInitConfig();
            // The fallback uses whatever SdkCore.getInitConfig returns at this moment. A null
            // config, or one failing isCachedConfigValid, makes the method return false without
            // calling the callback.
            if (cachedConfig != null && isCachedConfigValid(cachedConfig)) {
                LogUtils.i("InitializeDataSource", "Using cached config as fallback for initialization");
                preloadMenuIcons(cachedConfig);
                if (callback != null) {
                    callback.onSuccess(cachedConfig);
                }
                return true;
            } else {
                LogUtils.e("InitializeDataSource", "Cached config is not available or invalid");
                return false;
            }
        } catch (Exception e) {
            // Any exception in the try, including one thrown by callback.onSuccess, is logged and
            // turned into false, after which fetchConfig also reports onFailure.
            LogUtils.e("InitializeDataSource", "Error while trying to use cached config", e);
            return false;
        }
    }

    /**
     * 验证缓存配置是否有效
     * @param config 缓存的配置
     * @return true表示有效，false表示无效
     */
    private boolean isCachedConfigValid(InitConfig config) {
        if (config == null) {
            return false;
        }
        // 基本验证
        if (TextUtils.isEmpty(config.gameId)) {
            LogUtils.e("InitializeDataSource", "Cached config missing gameId");
            return false;
        }
        // 检查缓存时间（最多使用12小时）
        long configTimeMs = getConfigTimestamp(config);
        // A time of zero, meaning none was saved or reading it failed, skips the age check, so
        // such a config passes on its gameId alone.
        if (configTimeMs > 0) {
            long currentTimeMs = System.currentTimeMillis();
            long cacheMaxAge = 12 * 60 * 60 * 1000L;
            // Twelve hours is 43,200,000 ms. A time saved at 08:00 and checked at 21:00 gives
            // 46,800,000 ms and the config is rejected, while exactly twelve hours still passes
            // because the test is strictly greater.
            if (currentTimeMs - configTimeMs > cacheMaxAge) {
                LogUtils.e("InitializeDataSource", "Cached config has expired");
                return false;
            }
        }

        LogUtils.d("InitializeDataSource", "Cached config validation passed");
        return true;
    }

    /**
     * 缓存配置时间戳
     * @param config 当前配置
     */
    private void cacheConfigTimestamp(InitConfig config) {
        if (config != null) {
            // One time is kept under a single preference key whatever config is passed, and each
            // successful fetch that carries data overwrites it.
            saveConfigTimestamp(config, System.currentTimeMillis());
        }
    }

    /**
     * 保存配置时间戳到本地
     * @param config 配置对象
     * @param timestamp 时间戳
     */
    private void saveConfigTimestamp(InitConfig config, long timestamp) {
        try {
            PrefsUtil.putLong2(AppContext.AppContext(),
                    "init-config-timestamp",
                    timestamp);
        } catch (Exception e) {
            LogUtils.e("InitializeDataSource", "Failed to save config timestamp", e);
        }
    }

    /**
     * 获取配置时间戳
     * @param config 配置对象
     * @return 时间戳，0表示无效
     */
    private long getConfigTimestamp(InitConfig config) {
        // Read failures are caught and yield 0, which isCachedConfigValid treats as having no
        // saved time.
        try {
            return PrefsUtil.getLong2(AppContext.AppContext(),
                    "init-config-timestamp",
                    0L);
        } catch (Exception e) {
            LogUtils.e("InitializeDataSource", "Failed to get config timestamp", e);
            return 0L;
        }
    }

    /**
     * 预加载菜单图标
     */
    private void preloadMenuIcons(InitConfig config) {
        if (config == null || config.menuList == null) {
            return;
        }

        // 图标尺寸为30dp
        int iconSizePx = ScreenUtils.dpToPx(AppContext.AppContext(), 30.0F);

        for (MenuItem item : config.menuList) {
            // Null or empty URLs are skipped, so an item may preload none, one or both of its
            // icons.
            if (!TextUtils.isEmpty(item.icon)) {
                ImageLoader.preload(item.icon, iconSizePx, iconSizePx);
            }
            if (!TextUtils.isEmpty(item.iconSelected)) {
                ImageLoader.preload(item.iconSelected, iconSizePx, iconSizePx);
            }
        }
    }
}
