/*
 * Init step that holds the chain until the user answers an agreement dialog, unless an agreement
 * is already stored. While waiting it listens to activity lifecycle events, so each resumed
 * activity that the filter does not ignore gets a dialog, at most one per activity class. Either
 * answer dismisses every open dialog and stops listening. Agreeing stores the answer and continues
 * the chain, while disagreeing stores it, reports failure code 6 and calls AppExit.exit.
 */
package com.meta.android.mpg.mix.initflow;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.mix.dialog.UserAgreementDialog;
import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ActivityFilter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class UserAgreementHandler extends InitHandler {

    /**
     * Keyed by canonical class name, so two instances of one activity class share a single entry.
     */
    private Map<String, UserAgreementDialog> dialogsByActivity = new HashMap<>();
    /**
     * Set by handle before the listener is added, so dialogs shown on later resumes continue the
     * same flow.
     */
    private InitContext pendingContext;

    private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            super.onActivityCreated(activity, bundle);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (ActivityFilter.isIgnoredActivity(activity)) {
                return;
            }
            // A class that already has a dialog is skipped by the key check, so resuming the same
            // activity again shows no second one.
            showAgreementDialog(activity, pendingContext);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (ActivityFilter.isIgnoredActivity(activity)) {
                return;
            }
            // Removing the entry without dismissing it lets a new instance of that class show its
            // own dialog.
            dialogsByActivity.remove(activity.getClass().getCanonicalName());
        }
    };

    private void showAgreementDialog(Activity activity, InitContext context) {
        if (activity == null) {
            LogUtils.i("activity is null");
            return;
        }
        String key = activity.getClass().getCanonicalName();
        if (dialogsByActivity.containsKey(key)) {
            LogUtils.i("key is exists", key);
            return;
        }
        EventReporter.reportUserAgreementShow();
        UserAgreementDialog dialog = new UserAgreementDialog(activity);
        dialogsByActivity.put(key, dialog);
        dialog.listener =
                new UserAgreementDialog.AgreementListener() {
                    @Override
                    public void onAgree() {
                        // Closes the dialogs on every tracked activity and unregisters the
                        // listener, so no later resume opens another dialog.
                        dismissAllDialogs();
                        ActivityStack.getInstance().removeListener(lifecycleCallback);
                        EventReporter.reportUserAgreementResult("\u540c\u610f");
                        // handle reads this on its next run: true lets it skip the dialog, and
                        // false shows the dialog again.
                        AgreementPrefs.setAgreed(activity, true);
                        passToNext(context);
                    }

                    @Override
                    public void onDisagree() {
                        dismissAllDialogs();
                        ActivityStack.getInstance().removeListener(lifecycleCallback);
                        EventReporter.reportUserAgreementResult("\u4e0d\u540c\u610f");
                        AgreementPrefs.setAgreed(activity, false);
                        notifyFail(context.callback, 6, "not agree user agreement");
                        AppExit.exit();
                    }
                };
        dialog.show();
    }

    private void dismissAllDialogs() {
        for (UserAgreementDialog dialog : dialogsByActivity.values()) {
            dialog.dismiss();
        }
        dialogsByActivity.clear();
    }

    @Override
    public void handle(InitContext context) {
        LogUtils.i("run UserAgreementHandler");
        boolean isAgreed = AgreementPrefs.isAgreed(context.context);
        if (isAgreed) {
            passToNext(context);
        } else {
            pendingContext = context;
            // Falls back to AppContext's top activity and records it in ActivityStack. If that is
            // null too, showAgreementDialog only logs, and a later resume of a non-ignored
            // activity shows the dialog.
            Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
            if (currentActivity == null) {
                currentActivity = AppContext.getTopActivity();
                ActivityStack.getInstance().setCurrentActivity(currentActivity);
            }
            showAgreementDialog(currentActivity, context);
            ActivityStack.getInstance().addListener(lifecycleCallback);
        }
    }
}
