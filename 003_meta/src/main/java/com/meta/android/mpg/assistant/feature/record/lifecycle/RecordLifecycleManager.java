/*
 * Keeps a timer overlay on each resumed activity while a screen recording runs, and tears
 * everything down when the user taps it. After register, resuming an activity attaches an overlay
 * if RecordFeatureHelper reports a recording, and destroying one removes its overlay. An event
 * with id 2001 starts RecordTimer and attaches an overlay to the current activity, and every tick
 * pushes the same text to all overlays in the map. A tap on any overlay stops recording and the
 * timer, destroys every overlay, and tells the user through a dialog, or a toast when no usable
 * activity remains.
 */
package com.meta.android.mpg.assistant.feature.record.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.mix.dialog2.SimpleDialogFragment;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 录屏生命周期管理,添加悬浮窗
 */
public final class RecordLifecycleManager {
    /**
     * The last resumed activity, cleared when that activity is destroyed. It is used for the
     * event-driven attach and for the finished dialog.
     */
    private Activity currentActivity;
    /**
     * One overlay per activity. Entries are removed on destroy, so the map does not keep finished
     * activities.
     */
    private final Map<Activity, ChronometerOverlay> overlays = new HashMap<>();

    private ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            super.onActivityCreated(activity, bundle);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Attach runs before currentActivity is updated, and it returns early unless a
            // recording is active.
            attachOverlay(activity);
            currentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Both the map entry and its window are dropped before the base callback runs.
            ChronometerOverlay overlay = overlays.remove(activity);
            if (overlay != null) {
                overlay.destroy();
            }
            if (currentActivity == activity) {
                currentActivity = null;
            }
            super.onActivityDestroyed(activity);
        }
    };

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(@NonNull Event event) {
            if (event.getId() == 2001) {
                LogUtils.i("start record...");
                startTimer();
                // Covers the activity already on screen when recording begins, since its resume
                // came earlier.
                if (currentActivity != null) {
                    attachOverlay(currentActivity);
                }
            }
        }
    };

    private RecordLifecycleManager() {
    }

    private static class Holder {
        public static final RecordLifecycleManager INSTANCE = new RecordLifecycleManager();
    }

    public static RecordLifecycleManager getInstance() {
        return RecordLifecycleManager.Holder.INSTANCE;
    }

    private void startTimer() {

        // Each call replaces the tick listener. start runs only when the timer is idle, so a
        // repeated event does not restart the count.
        RecordTimer.getInstance().setOnTickListener(new RecordTimer.OnTickListener() {
            @Override
            public void onTick(String chronometerText) {
                LogUtils.i("计时开始了;" + chronometerText);
                for (Activity activity : overlays.keySet()) {
                    ChronometerOverlay overlay = overlays.get(activity);
                    if (overlay != null) {
                        overlay.updateText(chronometerText);
                    }
                }
            }
        });
        if (!RecordTimer.getInstance().isRunning()) {
            RecordTimer.getInstance().start();
        }
    }

    /**
     * -1 marks an unset offset, which attachOverlay replaces with 20 dp. ChronometerOverlay writes
     * each drag position back here, so all overlays share one height.
     */
    protected static int defaultYOffset = -1;

    private void cleanup() {
        RecordFeatureHelper.stopRecording();
        RecordTimer.getInstance().stop();
        // Overlays are destroyed and the map cleared together, so later ticks reach no overlay
        // until a new attach.
        for (Activity activity : overlays.keySet()) {
            ChronometerOverlay overlay = overlays.get(activity);
            if (overlay != null) {
                overlay.destroy();
            }
        }
        overlays.clear();
        showFinishedDialog();
    }

    private void showFinishedDialog() {
        // Falls back to a toast when no activity is able to host a dialog.
        if (currentActivity == null || currentActivity.isFinishing()) {
            ToastUtil.show("录制完成，请到相册中查看");
            return;
        }
        SimpleDialogFragment.builder(currentActivity)
                .setMessage("录制完成，请到相册中查看")
                .setSingleButton("好的")
                .build()
                .show(currentActivity.getFragmentManager());
    }

    /**
     * The float ball is up: recording starts to follow the activities.
     */
    public void onFloatingBallShown() {
        register();
    }

    public void register() {
        ActivityStack.getInstance().addListener(lifecycleCallbacks);
        // Removing first keeps a repeated register from adding the event listener twice.
        EventCenter.getInstance().removeUniversalListener(eventListener);
        EventCenter.getInstance().addUniversalListener(eventListener);
    }

    public void attachOverlay(Activity activity) {
        if (!RecordFeatureHelper.isRecording()) {
            return;
        }
        if (defaultYOffset == -1) {
            defaultYOffset = ScreenUtils.dpToPx(activity, 20);
        }
        ChronometerOverlay overlay;
        // The activity's existing overlay is reused, so repeated resumes show the same window
        // instead of creating a new one.
        if (overlays.get(activity) == null) {
            overlay = new ChronometerOverlay(activity);
            overlays.put(activity, overlay);
        } else {
            overlay = overlays.get(activity);
        }
        if (overlay != null) {
            // The listener is set again on every attach, and each one runs cleanup.
            overlay.setClickListener(new ChronometerOverlay.ChronometerClickListener() {
                @Override
                public void onClick(View view) {
                    cleanup();
                }
            });
            // show resets the position from defaultYOffset and adds or moves the window with the
            // current timer text.
            overlay.show(RecordTimer.getInstance().getTimeText());
        }
    }
}
