package com.meta.android.mpg.mix.callback;

import java.io.File;

/**
 * Single-method mapper that turns one string into a File.
 */
public interface StringToFileMapper {
    File map(String value);
}
