/*
 * Holds what every init step needs: the Android context, the init config, a shared initialized
 * flag and the caller's callback, all passed along the chain unchanged.
 */
package com.meta.android.mpg.mix.initflow;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class InitContext {

    public Context context;
    /**
     * InitSuccessHandler sets this to true at the end of the chain.
     */
    public AtomicBoolean initialized;
    public InitConfig config;
    public InitCallback callback;

    public InitContext(Context context, InitConfig initConfig, AtomicBoolean initialized,
            InitCallback callback) {
        this.context = context;
        this.initialized = initialized;
        this.config = initConfig;
        this.callback = callback;
    }
}
