/*
 * Runs SDK setup on each call to initialize. It prepares app info and the app manager, hooks
 * activity lifecycle callbacks and logs an init event. It then asks SdkVerifier to check the app
 * key. The verifier's outcome decides the initialized flag that isInitialized reads, and a failure
 * undoes the lifecycle hook before the caller hears about it.
 */
package com.meta.android.mpg.initialize;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.analytics.InitEvents;

import java.util.concurrent.atomic.AtomicBoolean;

class DefaultInitializer implements Initializer {

    private static final String TAG = "fa";

    private static class Holder {
        private static final DefaultInitializer INSTANCE =
                new DefaultInitializer();
    }

    public static DefaultInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Set only when verification succeeds and never set back to false, so it stays false after a
     * failed attempt.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private void registerLifecycle(Context context) {
        // If the application context is not an Application, nothing is registered and
        // initialization goes on with only an error logged.
        if (context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            ActivityLifecycleMonitor.getInstance().register(app);
        } else {
            Logger.logError(TAG, "Context is not an application");
        }
    }

    private void unregisterLifecycle() {
        ActivityLifecycleMonitor.getInstance().unregister();
    }

    @Override
    public void initialize(Context context, String appKey, final InitCallback cb) {
        AppInfo.getInstance().init(context, appKey);
        MetaAppManager.getInstance().init(context);
        registerLifecycle(context);

        InitEvents.reportInit();
        SdkVerifier.verify(context.getPackageName(), appKey, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                // Set before the caller's callback runs, so code there already sees isInitialized
                // return true.
                initialized.set(true);
                if (cb != null) {
                    cb.onInitializeSuccess();
                }
                InitEvents.reportInitSuccess();
            }

            @Override
            public void onInitializeFail(int code, String msg) {
                // Removed before notifying the caller, so a rejected key does not leave the
                // lifecycle callbacks hooked to the application.
                unregisterLifecycle();
                if (cb != null) {
                    cb.onInitializeFail(code, msg);
                }
                InitEvents.reportInitFail(String.valueOf(code), msg);
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }
}
