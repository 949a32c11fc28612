/*
 * Supplies the test base URLs; the combine and API hosts use plain http, and the push path ends in
 * dev_intermodal.
 */
package com.meta.android.mpg.mix.url;

public class TestEnvironment implements Environment {


    @Override
    public String getCombineUrl() {
        return "http://test1010-combine.service.example/";
    }

    @Override
    public String getApiUrl() {
        return "http://test1010-api.service.example/";
    }

    @Override
    public String getPushUrl() {
        return "https://cp-push.analytics.example/in_purchase/dev_intermodal";
    }

}
