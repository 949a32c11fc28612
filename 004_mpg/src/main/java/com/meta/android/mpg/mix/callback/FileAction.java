/*
 * Single-method callback that receives one File and returns nothing.
 */
package com.meta.android.mpg.mix.callback;

import java.io.File;

public interface FileAction {
    void accept(File file);
}
