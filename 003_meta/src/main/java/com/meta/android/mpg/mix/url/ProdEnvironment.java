/*
 * Supplies the production base URLs, all over https; EnvironmentSelector uses it for any
 * unrecognised environment name.
 */
package com.meta.android.mpg.mix.url;

public class ProdEnvironment implements Environment {
    @Override
    public String getCombineUrl() {
        return "https://combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "https://api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.analytics.example/in_purchase/intermodal";
    }
}
