/*
 * Keeps one FloatBallManager per host Activity and uses that map to show, hide, refresh and remove
 * the floating ball. attach() first initialises shared UI state, then creates or reuses the
 * manager for the given Activity. Only after that succeeds does it register a lifecycle listener
 * with ActivityStack. From then on the listener adds a ball to each newly created Activity,
 * re-measures the screen on resume, and detaches and drops the ball on destroy. Clicks from every
 * ball go to the single OnBallActionListener, and release() clears the map and unregisters the
 * listener.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBallCfg;
import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.util3.ActivityFilter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.UiInitializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 悬浮球，单例对象，负责显示和隐藏悬浮球
 */
public final class FloatBallController {


    /**
     * 悬浮球贴边距离（像素），-1 表示尚未计算
     */
    protected int ballEdgeMargin = -1;

    /**
     * Keyed by Activity instance. Entries are added only by attachBall and removed only on destroy
     * or by removeAll, so excluded activities never appear here.
     */
    private final Map<Activity, FloatBallManager> ballsByActivity =
            new HashMap<Activity, FloatBallManager>();

    /**
     * Shared by all balls and read at click time, so setting a new listener also affects balls
     * that already exist.
     */
    private OnBallActionListener actionListener;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance runs, and JVM class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final FloatBallController INSTANCE = new FloatBallController();
    }

    public static FloatBallController getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private FloatBallController() {}
    /**
     * 悬浮球动作回调，通过此接口回调给客户端
     */
    public interface OnBallActionListener {
        public void onBallAction();
    }

    /**
     * Active only after a successful attach(). Activities created before that get a ball only if
     * attach() is called for them directly.
     */
    private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            attachBall(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (ActivityFilter.isExcluded(activity)) {
                return;
            }
            // Resume only re-measures the screen; it never creates a missing ball, because
            // creation happens in onActivityCreated or attach().
            final FloatBallManager ballManager = ballsByActivity.get(activity);
            if (ballManager != null) {
                ballManager.updateScreenSize();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (ActivityFilter.isExcluded(activity)) {
                return;
            }

            // Removing before detaching means the map stops referencing the destroyed Activity
            // even if detach fails internally.
            FloatBallManager ballManager = ballsByActivity.remove(activity);
            if (ballManager != null) {
                ballManager.detach();
            }
        }

    };

    /**
     * Returns false only for excluded activities. It returns true even when a manager already
     * existed, since a second attach() on that manager returns early.
     */
    private boolean attachBall(Activity activity) {
        if (ActivityFilter.isExcluded(activity)) {
            return false;
        }
        UiInitializer.getInstance().init();

        // The -1 sentinel makes this run once: the value comes from the first non-excluded
        // Activity to attach and is kept for the life of the singleton.
        if (ballEdgeMargin == -1) {
            ballEdgeMargin = ScreenUtils.dpToPx(activity, 30.0F);
        }
        FloatBallManager ballManger = ballsByActivity.get(activity);
        if (ballManger == null) {
            // Each ball is configured at 33dp wide with a 30dp margin, starting at the left-top
            // corner. Both sizes are converted with the application context, not the activity.
            int overlayWidth = ScreenUtils.dpToPx(AppContext.getContext(), 33.0F);
            int margin = ScreenUtils.dpToPx(AppContext.getContext(), 30.0F);
            ballManger = new FloatBallManager(activity,
                    new FloatBallCfg(overlayWidth,
                            com.meta.android.mpg.foundation.internal.ResourceLoader.getDrawable("mpg_icon_floating_ball_white"),
                            FloatBallCfg.Gravity.LEFT_TOP, margin));
            ballManger.setListener(new FloatBallManager.OnBallClickListener() {
                @Override
                public void onBallClick() {
                    if (actionListener != null) {
                        actionListener.onBallAction();
                    }
                }
            });
            // Stored before attach(), so lifecycle callbacks that arrive later find the manager.
            ballsByActivity.put(activity, ballManger);
        }
        if (ballManger != null) {
            ballManger.attach();
        }
        return true;
    }

    public void setActionListener(OnBallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 把浮球依附到 Activity 上并显示，成功后注册 Activity 生命周期回调
     */
    public void attach(Activity activity) {

        FloatBallInitializer.getInstance().init(AppContext.getContext());

        // Each successful call runs addListener again. Whether repeated registrations collapse
        // into one depends on ActivityStack.
        if (attachBall(activity)) {
            // attach 成功后注册 Activity 生命周期回调
            ActivityStack.getInstance().addListener(lifecycleCallback);
        }
    }

    /**
     * 刷新当前最前面 Activity 上的悬浮球
     */
    public void refreshCurrent() {
        // Only the top Activity's ball is refreshed; balls on activities underneath keep their
        // state.
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            FloatBallManager ballManager = ballsByActivity.get(currentActivity);
            if (ballManager != null) {
                ballManager.refresh();
            }
        }
    }

    /**
     * 显示所有未结束 Activity 上的悬浮球
     */
    public void showAll() {
        Set<Activity> activities = ballsByActivity.keySet();
        for (Activity activity : activities) {
            // Finishing activities are skipped but stay in the map until they are destroyed or
            // removeAll runs.
            if (!activity.isFinishing()) {
                final FloatBallManager ballManger = ballsByActivity.get(activity);
                ballManger.showBall();
            }
        }
    }

    /**
     * 隐藏起所有的悬浮球
     */
    public void hideAll() {
        Set<Activity> activities = ballsByActivity.keySet();
        for (Activity activity : activities) {
            // Same rule as showAll: only activities that are not finishing have their ball hidden.
            if (!activity.isFinishing()) {
                final FloatBallManager ballManger = ballsByActivity.get(activity);
                ballManger.hideBall();
            }
        }
    }

    /**
     * 从所有未结束的 Activity 中移除悬浮球，并清空记录
     */
    public void removeAll() {
        Set<Activity> activities = ballsByActivity.keySet();
        for (Activity activity : activities) {
            // Balls on finishing activities are not detached here. They depend on their own
            // destroy callback for that, because the map is cleared regardless.
            if (!activity.isFinishing()) {
                final FloatBallManager ballManger = ballsByActivity.get(activity);
                ballManger.detach();
            }
        }
        // Clears every entry, including those the loop skipped. After this, showAll, hideAll and
        // refreshCurrent have nothing to act on until a ball is attached again.
        ballsByActivity.clear();
    }

    public void release() {
        // Removes balls first, then stops lifecycle events, so no new ball is created for an
        // Activity while the map is being emptied. A later attach() registers the listener again.
        removeAll();
        ActivityStack.getInstance().removeListener(lifecycleCallback);
    }

}
