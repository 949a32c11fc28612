package com.meta.android.mpg.mix.callback;

import java.util.Set;

/**
 * Single-method callback that receives a set of strings at once.
 */
public interface StringSetAction {
    void accept(Set<String> values);
}
