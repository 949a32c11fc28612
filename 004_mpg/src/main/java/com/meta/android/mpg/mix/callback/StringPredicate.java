package com.meta.android.mpg.mix.callback;

/**
 * Predicate that tests one string and returns a boolean result.
 */
public interface StringPredicate {
    boolean test(String value);
}
