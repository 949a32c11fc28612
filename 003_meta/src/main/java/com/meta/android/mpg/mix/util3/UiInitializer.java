package com.meta.android.mpg.mix.util3;

import com.meta.android.mpg.mix.lifecycle.ActivityStack;

/**
 * Makes sure the activity tracking that the SDK's windows rely on is running.
 */
public class UiInitializer {

    private boolean initialized;

    private static class Holder {
        private static final UiInitializer INSTANCE = new UiInitializer();
    }

    public static UiInitializer getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        if (initialized) {
            return;
        }
        // The flag is set before the check, so a call that finds no application is not tried again
        // by later calls.
        initialized = true;
        // Registers only when no current activity is known and an application is available.
        if (ActivityStack.getInstance().getCurrentActivity() == null && AppContext.getApplication() != null) {
            ActivityStack.getInstance().register(AppContext.getApplication());
        }
    }
}
