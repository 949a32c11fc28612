package com.meta.android.mpg.mix.url;

/**
 * Endpoints on the server named by the setting {@link #SERVER_URL_PROPERTY}
 * (for example a server on this machine): the production paths under that one host.
 */
public class LocalEnvironment implements Environment {

    private final String baseUrl;

    public LocalEnvironment(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    @Override
    public String getCombineUrl() {
        return baseUrl;
    }

    @Override
    public String getApiUrl() {
        return baseUrl;
    }

    @Override
    public String getPushUrl() {
        return baseUrl + "in_purchase/intermodal";
    }
}
