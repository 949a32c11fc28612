package com.meta.android.mpg.mix.url;

/**
 * One backend setup, giving its combine, api and push endpoints.
 */
public interface Environment {

    String getCombineUrl();

    String getApiUrl();

    String getPushUrl();
}
