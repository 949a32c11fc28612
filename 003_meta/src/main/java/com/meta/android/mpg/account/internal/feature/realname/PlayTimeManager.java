/*
 * Counts down a child's remaining play time and shows the limit dialog when it runs out.
 * startCountdown registers for foreground changes, sets the remaining milliseconds and posts a
 * message to a main-looper Handler. Each message subtracts one second and reposts until the value
 * reaches zero. If the app is in the background at that moment, the dialog is deferred through
 * timeUpPending and shown from onForeground instead. showLimitDialog wraps the current activity in
 * a LoginRequest and RealNameStep and hands it to RealNameDialogManager with the stored source
 * tag.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meta.android.mpg.account.constants.RealNameCheckType;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.loginflow.LoginRequest;
import com.meta.android.mpg.mix.loginflow.RealNameStep;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;

public class PlayTimeManager implements AppForegroundMonitor.ForegroundListener {

    private static PlayTimeManager instance;

    private boolean paused = false;
    /**
     * Set when time ran out while paused; cleared when the deferred dialog is shown or a new
     * countdown starts.
     */
    private boolean timeUpPending = false;

    private long remainingMillis;
    private String sourceTag;

    public static PlayTimeManager getInstance() {
        if (instance == null) {
            synchronized (PlayTimeManager.class) {
                if (instance == null) {
                    instance = new PlayTimeManager();
                }
            }
        }
        return instance;
    }

    private PlayTimeManager() {
    }

    /**
     * Returns without showing anything if no activity is on the stack; by then the handler has
     * already stopped reposting.
     */
    private void showLimitDialog() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        EventReporter.reportRealNameCheckType(RealNameCheckType.CHILD_PLAYING.getType());

        LoginRequest request = new LoginRequest(activity);
        RealNameStep flow = new RealNameStep().setRequest(request);
        RealNameDialogManager.getInstance().show(sourceTag, flow);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick is one second. For example, 2500 ms gives values of 1500, 500 and -500,
            // and the dialog fires on the third tick because the check is <= 0.
            remainingMillis -= 1000L;
            LogUtils.d("RealNameTimeSurplusManager", "child playing time left:" + remainingMillis);

            if (remainingMillis <= 0) {
                if (paused) {
                    timeUpPending = true;
                } else {
                    showLimitDialog();
                }
            } else {
                sendEmptyMessageDelayed(1, 1000L);
            }
        }
    };

    public void startCountdown(long millis, String sourceTag) {
        LogUtils.d("RealNameTimeSurplusManager",
            "start countdown child playing time left:" + millis);

        timeUpPending = false;
        AppForegroundMonitor.getInstance().addListener(this);

        remainingMillis = millis;
        this.sourceTag = sourceTag;

        // Drops any earlier tick chain so that two chains never decrement the same counter.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public void onForeground() {
        paused = false;

        if (timeUpPending) {
            timeUpPending = false;
            showLimitDialog();
        }
    }

    @Override
    public void onBackground() {
        paused = true;
    }
}
