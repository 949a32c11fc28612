package com.meta.android.mpg.mix.url;

/**
 * One backend setup, giving its combine, api and push endpoints.
 */
public interface Environment {

    /** The setting (a system property) that points every base URL at one server, e.g. one on this machine. */
    String SERVER_URL_PROPERTY = "mpg.server.url";

    String getCombineUrl();

    String getApiUrl();

    String getPushUrl();
}
