/*
 * Single-method contract that decides whether a given file is accepted.
 */
package com.meta.android.mpg.mix.filter;

import java.io.File;

public interface FileChecker {
    boolean accept(File file);
}
