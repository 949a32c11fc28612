package com.meta.android.mpg.mix.callback;

/**
 * Single-method mapper that turns one string into an int.
 */
public interface StringToIntMapper {
    int map(String value);
}
