/*
 * Result channel for initialization: one success signal, or a failure with a numeric code and a
 * message.
 */
package com.meta.android.mpg.initialize;

public interface InitCallback {

    void onInitializeSuccess();

    void onInitializeFail(int code, String msg);
}
