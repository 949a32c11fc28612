package com.meta.android.mpg.mix.callback;

/**
 * Callback with two methods, accept and put, each taking a String key and an Object value.
 */
public interface ObjectAction{
    void accept(String key,Object value);

    void put(String key,Object value);
}
