/*
 * Checks an app key with the server, reports the verdict to an InitCallback, and separately
 * uploads the SDK version for the same key. verify sends a form post of the package name, key and
 * version code. The response maps to success, to code 1 for a transport failure, or to code 4 for
 * any reply that is missing or not marked successful. The version upload is sent right after the
 * verification request is issued, whatever the verdict, and its result is only logged.
 */
package com.meta.android.mpg.initialize;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.foundation.net.BaseResponse;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.StringFormatter;

import java.util.HashMap;

final class SdkVerifier {

    private static final String VERIFICATION_URL = StringFormatter.buildUrl("apiserv/api/intermodal/sdkVerification");
    private static final String VERSION_URL = StringFormatter.buildUrl("apiserv/intermodal/v3/statisticsSdkVersion");

    public static void verify(String packageName, String appKey, final InitCallback callback) {
        // Sized for the three form fields put below.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("gamePackage", packageName);
        params.put("appKey", appKey);
        params.put("version", String.valueOf(VersionInfo.getVersionCode()));
        HttpUtil.postForm(VERIFICATION_URL,
                params,
                new ResultCallback<BaseResponse>() {

                    private void reportFailure(int code, String msg) {
                        if (callback != null) {
                            callback.onInitializeFail(code, msg);
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        // The transport's failure text is dropped, so the caller always sees code
                        // 1 with a fixed message.
                        reportFailure(1, "server connection failed");
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // A null body counts the same as a rejected key, so the caller gets code 4
                        // rather than a success.
                        if (baseResponse != null && baseResponse.isSuccess()) {
                            if (callback != null) {
                                callback.onInitializeSuccess();
                            }
                        } else {
                            reportFailure(4, "appKey invalid");
                        }
                    }
                },
                BaseResponse.class);
        uploadSdkVersion(appKey);
    }

    /**
     * Sent as JSON rather than a form. The version code goes as a string, matching the version
     * field of the verification request.
     */
    private static void uploadSdkVersion(String appKey) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("appKey", appKey);
        params.put("sdkVersion", String.valueOf(VersionInfo.getVersionCode()));
        HttpUtil.postJson(VERSION_URL,
                params,
                new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        Logger.log("Success to upload sdk version.");
                    }

                    @Override
                    public void onFailure(String s) {
                        Logger.log("Failed to putSdkVersion onFail");
                    }
                },
                BaseResponse.class);
    }
}
