/*
 * Hands out the single InitManager instance as an InitApi.
 */
package com.meta.android.mpg.mix.init;

public class InitFacade {
    public static InitApi get() {
        return InitManager.getInstance();
    }
}
