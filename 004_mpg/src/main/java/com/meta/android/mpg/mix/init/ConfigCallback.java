/*
 * Receives the result of InitManager's config load and turns it into the final outcome. On success
 * it runs a ConfigCallbackTask through ConfigFetchTask. That task's success clears the manager's
 * initializing flag and notifies every queued callback. Failures from the load and from the task
 * share one path: report the error, then show a retry dialog, show a service-error dialog, or
 * release resources and notify failure.
 */
package com.meta.android.mpg.mix.init;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.devicecheck.AppContext;
import com.meta.android.mpg.mix.devicecheck.Environment2;
import com.meta.android.mpg.mix.error.ErrorCodes;
import com.meta.android.mpg.mix.task.ConfigCallbackTask;
import com.meta.android.mpg.mix.task.ConfigFetchTask;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;

class ConfigCallback implements DataCallback<InitConfig> {

    final Context context;
    final InitManager manager;

    ConfigCallback(InitManager initManager, Context context) {
        this.manager = initManager;
        this.context = context;
    }

    @Override
    public void onSuccess(InitConfig model) {
        // The manager's shared initialized flag is handed to the task. This class never sets the
        // flag itself.
        ConfigCallbackTask task = new ConfigCallbackTask(context, model, manager.initialized, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                manager.initializing.set(false);
                for (InitCallback callback : manager.callbacks) {
                    if (callback != null) {
                        callback.onInitializeSuccess();
                    }
                }
                // Clearing after notifying means each queued callback hears the outcome once, and
                // later init calls must register again.
                manager.callbacks.clear();
            }

            @Override
            public void onInitializeFail(int errorCode, String errorMsg) {
                // A task failure takes the same reporting and dialog path as a failed config load.
                ConfigCallback.this.onFailure(errorCode, errorMsg);
            }
        });
        new ConfigFetchTask().start(task);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        InitReporter.reportFailure(String.valueOf(errorCode), errorMsg);
        // Dialogs need an Activity, so when the stored context is not one, the top activity from
        // AppContext is used.
        Activity activity = context instanceof Activity ? (Activity) context : AppContext.getTopActivity();
        if (!Environment2.isNetworkAvailable()) {
            // With no network, initializing stays true and no callback is told anything. The retry
            // dialog re-runs the fetch through initIfNeeded.
            manager.showErrorDialog(activity);
            return;
        }
        if (ErrorCodes.isServiceError(errorCode)) {
            manager.handleServiceError(activity, errorCode, errorMsg);
        } else {
            manager.releaseResources();
            manager.notifyInitFailed(errorCode, errorMsg);
        }
    }
}
