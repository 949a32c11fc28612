/*
 * Supplies the pre-release base URLs; the combine and API hosts use plain http, while the push
 * endpoint uses https.
 */
package com.meta.android.mpg.mix.url;

public class PreEnvironment implements Environment {

    @Override
    public String getCombineUrl() {
        return "http://pre-combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "http://pre-api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.analytics.example/in_purchase/pre_intermodal";
    }

}
