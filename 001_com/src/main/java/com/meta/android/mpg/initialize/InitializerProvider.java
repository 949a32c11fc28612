/*
 * Hands out the shared DefaultInitializer behind the Initializer interface.
 */
package com.meta.android.mpg.initialize;

public class InitializerProvider {

    public static Initializer getInstance() {
        return DefaultInitializer.getInstance();
    }
}
