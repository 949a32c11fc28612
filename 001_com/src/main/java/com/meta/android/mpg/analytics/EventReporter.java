/*
 * Builds analytics events as insertion-ordered maps of app, device, location and network fields
 * plus values supplied by the caller, and posts each event as JSON to a server endpoint. Each
 * event gets its own builder. The builder's constructor records the common fields at that moment,
 * put() adds more fields, and report() hands the builder itself to a shared single-thread executor
 * whose run() performs the upload. On a non-200 status, run() calls itself once more. The status
 * callback and the retry counter both belong to the builder instance.
 */
package com.meta.android.mpg.analytics;

import android.content.Context;

import com.meta.android.mpg.common.util.DeviceIds;
import com.meta.android.mpg.common.util.LocationUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.NetworkInfo;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.StatusCallback;
import com.meta.android.mpg.mix.url.Environment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class EventReporter {

    private static final String TAG = "gafsgg";

    /**
     * One worker thread serves every builder, so uploads run one at a time in the order report()
     * was called.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Acts as both the event's field map and the task the executor runs.
     */
    public static final class EventBuilder implements Runnable {
        /**
         * Counts send attempts for this builder: it is 1 before the first send, goes up on each
         * non-200 status and returns to 1 on a 200.
         */
        private int retryCount = 1;

        /**
         * The uploaded fields come out in this order: kind, internal, common info, timestamp,
         * event id, then put() entries. Putting an existing key replaces its value but keeps its
         * first position.
         */
        private final Map<String, Object> params;

        private EventBuilder(String kind) {
            params = new LinkedHashMap<>();
            params.put("kind", kind);
            params.put("internal", MetaAppManager.getInstance().isInternal());
            addCommonInfo(params);
            params.put("local_timestamp", System.currentTimeMillis());
            // One random id per builder, so a retried send carries the same id as the first
            // attempt.
            params.put("kind_event_id", UUID.randomUUID().toString());
        }

        public static EventBuilder create(String type) {
            return new EventBuilder(type);
        }

        /**
         * The four groups are added in a fixed order, which sets where their keys fall in the map.
         */
        private void addCommonInfo(Map<String, Object> data) {
            addAppInfo(data);
            addDeviceInfo(data);
            addLocationInfo(data);
            addNetworkInfo(data);
        }

        private void addAppInfo(Map<String, Object> data) {
            data.put("app_key", StringUtils.nullToEmpty(com.meta.android.mpg.common.app.AppInfo.getInstance().getAppId()));
            data.put("sdk_version_name", StringUtils.nullToEmpty(VersionInfo.getVersionName()));
            data.put("sdk_version_code", StringUtils.nullToEmpty(String.valueOf(VersionInfo.getVersionCode())));
            data.put("game_package", StringUtils.nullToEmpty(com.meta.android.mpg.common.app.AppInfo.getInstance().getPackageName()));
            data.put("selfpackagename", StringUtils.nullToEmpty(MetaAppManager.getInstance().getSelfPackageName()));
        }

        private void addDeviceInfo(Map<String, Object> data) {
            Context context = com.meta.android.mpg.common.app.AppInfo.getInstance().getContext();
            // This key and android_id both receive the Android id.
            data.put("onlyId", StringUtils.nullToEmpty(DeviceIds.getAndroidId(context)));
            data.put("imei", StringUtils.nullToEmpty(DeviceIds.getImei(context)));
            data.put("android_id", StringUtils.nullToEmpty(DeviceIds.getAndroidId(context)));
            data.put("oaid", StringUtils.nullToEmpty(DeviceIds.getOaid()));
            data.put("device_brand", StringUtils.nullToEmpty(android.os.Build.BRAND));
            data.put("device_product", StringUtils.nullToEmpty(android.os.Build.PRODUCT));
            data.put("device_model", StringUtils.nullToEmpty(android.os.Build.MODEL));
            data.put("device_sys_version", StringUtils.nullToEmpty(android.os.Build.VERSION.RELEASE));
            data.put("device_sys", "android");
        }

        private void addLocationInfo(Map<String, Object> data) {
            Context context = com.meta.android.mpg.common.app.AppInfo.getInstance().getContext();
            String longitude = LocationUtils.getLongitude(context);
            String latitude = LocationUtils.getLatitude(context);
            data.put("local_lon", longitude == null ? "" : longitude);
            data.put("local_lat", latitude == null ? "" : latitude);
        }

        private void addNetworkInfo(Map<String, Object> data) {
            data.put("network_state", StringUtils.nullToEmpty(NetworkInfo.getNetworkState()));
            data.put("tel_operator", StringUtils.nullToEmpty(NetworkInfo.getTelOperator()));
            data.put("tel_operator_name", StringUtils.nullToEmpty(NetworkInfo.getTelOperatorName()));
            data.put("local_ip_address", StringUtils.nullToEmpty(NetworkInfo.getLocalIpAddress(true)));
            data.put("local_mac_address", StringUtils.nullToEmpty(NetworkInfo.getLocalMacAddress()));
        }

        /**
         * Add fields before calling report(), because run() reads this same map later on the
         * executor thread.
         */
        public EventBuilder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public void report() {
            executor.execute(this);
        }

        @Override
        public void run() {
            // The event fields are sent nested under a single "log" key. The target is the base
            // URL from the server system property, or its default when the property is unset,
            // followed by a fixed path.
            Map<String, Object> jsonObj = new HashMap<>(1);
            jsonObj.put("log", params);
            HttpUtil.postJson(System.getProperty(Environment.SERVER_URL_PROPERTY, "https://push.example/") + "in_purchase/intermodal", jsonObj, new StatusCallback<Object>() {
                @Override
                public void onStatusCode(int statusCode) {
                    super.onStatusCode(statusCode);
                    // 非 200 时最多重试一次
                    if (statusCode != 200) {
                        // Trace: a first failure raises the count from 1 to 2 and resends. A
                        // second failure raises it to 3, which stops further retries.
                        retryCount++;
                        if (retryCount <= 2) {
                            EventBuilder.this.run();
                        }
                    } else {
                        retryCount = 1;
                    }
                }

                @Override
                public void onSuccess(Object resultMap) {
                    Logger.info(TAG, "Success");
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            }, null);
        }
    }
}
