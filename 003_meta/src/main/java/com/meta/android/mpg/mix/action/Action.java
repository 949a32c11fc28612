/*
 * Declares a single operation with no arguments or result, run through execute.
 */
package com.meta.android.mpg.mix.action;

public interface Action {
    void execute();
}
