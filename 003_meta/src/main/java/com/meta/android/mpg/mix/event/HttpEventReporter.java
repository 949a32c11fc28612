/*
 * Posts one event over HTTP. send builds an ordered map that starts with pd_kind and adds a
 * timestamp, a random per-event UUID, network, app and device fields and the common parameters,
 * then lays the caller's data over them. The map is wrapped under "log" and turned into JSON when
 * the requester asks for the body. If the request fails, the bare event map goes to
 * EventCacheManager.saveEvent so that a later flush can upload it; on success nothing more
 * happens.
 */
package com.meta.android.mpg.mix.event;

import android.app.Application;
import android.os.Build;

import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpResult;
import com.meta.android.mpg.foundation.http.third.RequestBodyProvider;
import com.meta.android.mpg.mix.url.EnvironmentSelector;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.common.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HttpEventReporter extends EventSenderBase{

    private void fillEvent(Map<String, Object> map) {
        map.put("pd_device_timestamp", System.currentTimeMillis());
        // A new random UUID gives each event record its own id.
        map.put("pd_kind_id", UUID.randomUUID().toString());
        map.put("pd_network_type", StringUtils.safeString(NetworkUtil.getNetworkName()));
        fillAppInfo(map);
        fillDeviceInfo(map);
    }

    private void fillAppInfo(Map<String, Object> map) {
        map.put("pd_package_name", StringUtils.safeString(SdkLocator.getInstance().getPackageName()));

        map.putAll(buildCommonParams());
    }

    private void fillDeviceInfo(Map<String, Object> map) {
        Application context = AppContext.getContext();
        // The device id is collected only once AgreementPrefs reports agreement; otherwise the key
        // is left out entirely.
        if (AgreementPrefs.isAgreed(context)) {
            map.put("pd_device_id", StringUtils.safeString(DeviceUtils.getDeviceId(context)));
        }
        map.put("pd_device_brand", StringUtils.safeString(Build.BRAND));
        map.put("device_product", StringUtils.safeString(Build.PRODUCT));
        map.put("pd_device_name", StringUtils.safeString(Build.MODEL));
        // The version code goes in without safeString, while the version name passes through it.
        map.put("pd_app_version_code", SdkManager.getApi().getVersionCode());
        map.put("pd_app_version_name", StringUtils.safeString(SdkManager.getApi().getVersionName()));
        map.put("device_sys", "android");
    }

    @Override
    public void send(String eventKey, Map<String, Object> data) {
        // LinkedHashMap keeps the fields in insertion order, with pd_kind first.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("pd_kind", eventKey);

        fillEvent(body);

        // Caller data goes last, so a caller key overrides any generated field with the same name,
        // including pd_kind.
        body.putAll(data);

        HashMap<Object, Object> bodyMap = new HashMap<>(1);
        bodyMap.put("log", body);

        HttpRequester client = HttpRequester.obtain(AppContext.getContext(), 2);
        client.request(EnvironmentSelector.getInstance().getPushUrl(), "POST", EventHeaders.getHeaders(), new RequestBodyProvider() {
            @Override
            public String getBody() {
                return new JSONObject(bodyMap).toString();
            }
        }, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult response) {

            }

            @Override
            public void onFailure(Exception e) {
                // 失败了把数据缓存到数据库
                EventCacheManager.getInstance().saveEvent(body);
            }
        });
    }
}
