/*
 * Immutable pair of a name and a string value, set once in the constructor and exposed through
 * getters.
 */
package com.meta.android.mpg.mix.tracking;

public class KeyValue {
    private final String name;
    private final String value;

    public KeyValue(String key, String value) {
        this.name = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
