/*
 * Base callback that decrypts a response body and deserialises it into T. HttpClient's
 * ResponseTask calls onHeaders before parse, so the key that onHeaders stores in sampledId is
 * ready when parse runs. Without the matching header the key stays null. The target type comes
 * from the subclass's generic type argument.
 */
package com.meta.android.mpg.mix.http;

import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.CipherUtils;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.SensitiveDataMasker;
import com.meta.android.mpg.mix.util3.StringHelper;
import com.meta.android.mpg.mix.util3.StringSampler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * ResultCallback wrapper that decrypts and parses the json response string
 */
public abstract class JsonResponseParser<T> extends ResultCallback<T> {

    private static final String edVersion = StringHelper.normalize("");
    /**
     * Never reset, so a callback reused for several requests keeps the key from an earlier
     * response.
     */
    private String sampledId;

    @Override
    public void onHeaders(Map<String, String> headers) {
        super.onHeaders(headers);
        // Encrypted responses carry Ed-Version "AO"; derive the decryption key from the only id
        if (headers != null && headers.containsKey("Ed-Version")) {
            String edVal = headers.get("Ed-Version");
            if ("AO".equals(edVal)) {
                String onlyId = DeviceUtils.getDeviceId(AppContext.getContext());
                Map<String, Object> infoMap = SdkConfig.getInstance().getExtraInfo();
                // Uses the same source for the only id as HttpClient.resolveOnlyId, so the request
                // and response keys agree; a missing entry becomes the string "null".
                if (!SdkLocator.getState().isInitialized() && infoMap != null) {
                    onlyId = String.valueOf(infoMap.get("onlyId"));
                }
                sampledId = StringSampler.sampleChars(onlyId, 16);
            }
        }
    }

    @Override
    public T parse(String content) {
        // When this returns null, the raw content is parsed as plain JSON instead.
        String decrypt = CipherUtils.decrypt(content, sampledId);
        SensitiveDataMasker.log(edVersion, decrypt);
        try {
            // Requires a direct subclass that fixes T, for example new JsonResponseParser<Foo>()
            // {...}; otherwise the cast fails and is reported as a parse error.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return JsonUtils.fromJson(decrypt != null ? decrypt : content, type);
        } catch (Exception e) {
            e.printStackTrace();
            // ResponseTask catches this and reports code 477 on the main thread.
            throw new IllegalArgumentException("parse json error,json:" + decrypt);
        }
    }
}
