/*
 * Thin view over a base Context passed to DisplayAdapter consumers, exposing its Resources and
 * deriving contexts for edited Configurations.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ConfiguredContext {
    private final Context base;

    public ConfiguredContext(Context base) {
        this.base = base;
    }

    public Context getBase() {
        return base;
    }

    public Resources getResources() {
        return base.getResources();
    }

    public Context withConfiguration(Configuration configuration) {
        Context context = base.createConfigurationContext(configuration);
        // Overwrites the new context's display metrics with the base's, so sizes and densities are
        // not recomputed from the configuration.
        context.getResources().getDisplayMetrics().setTo(base.getResources().getDisplayMetrics());
        return context;
    }
}
