/*
 * Decides whether to attach a floating ball to an activity and makes a tap on it open the game
 * menu dialog. The other public methods first close that menu and then act on the activity that is
 * current at call time. One instance is shared through a lazily loaded holder class. Its
 * MessageManager is reused by every menu dismissal, and each dismissal stops reminders and then
 * syncs read messages. removeListener removes the event center listener with id 1002.
 */
package com.meta.android.mpg.mix.floatingball;

import android.app.Activity;
import android.app.Fragment;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordLifecycleManager;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.panel.RemindManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.BallDismisser;
import com.meta.android.mpg.mix.util3.LogUtils;

public class FloatingBallManager {

    /**
     * One instance serves every menu opened from the ball, and each menu dismissal calls its
     * syncReadMessages.
     */
    MessageManager messageManager = new MessageManager();

    private FloatingBallManager() {
    }

    public static FloatingBallManager getInstance() {
        return InstanceHolder.instance;
    }

    public void showFloatingBall(Activity activity) {
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        // Shown unless the locator flag is set and the logged-in config does not allow it
        boolean isShowFloatingBall = !SdkLocator.getInstance().isFloatingBallEnabled()
                || (isLogin && SdkCore.getInstance().getInitConfig().floatingBallToggle);
        LogUtils.i("isShowFloatingBall 2 = " + isShowFloatingBall);
        if (isShowFloatingBall) {
            // On each tap, BallDismisser is dismissed first. The menu then opens on the activity
            // that is current at tap time, which may not be the activity passed in here.
            FloatBallController.getInstance().setActionListener(new FloatBallController.OnBallActionListener() {
                @Override
                public void onBallAction() {
                    BallDismisser.getInstance().dismiss();
                    Activity mActivity = ActivityStack.getInstance().getCurrentActivity();
                    if (mActivity != null) {
                        GameMenuDialog.show(mActivity.getFragmentManager(), new BaseDialogFragment.DismissListener() {
                            @Override
                            public void onDismiss() {
                                RemindManager.getInstance().stop();
                                messageManager.syncReadMessages();
                            }
                        });
                    }
                }
            });

            // These three steps (attach, report the show event, notify the record lifecycle) run
            // only when the ball is allowed, and always in this order.
            FloatBallController.getInstance().attach(activity);
            EventReporter.reportFloatingBallShow();
            RecordLifecycleManager.getInstance().onFloatingBallShown();
        }
    }

    public void init(Activity activity) {
        showFloatingBall(activity);
    }

    /**
     * Closes the game menu if it is open on the current activity.
     */
    public void hideMenu() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            // The lookup is by tag, so only a menu added to this activity's fragment manager under
            // GameMenuDialog.TAG is found. The instanceof check also covers a null result.
            Fragment menu = activity.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG);
            if (menu instanceof GameMenuDialog) {
                ((GameMenuDialog) menu).dismiss();
            }
        }
    }

    /**
     * Closes the float box (the game menu).
     */
    public void hide() {
        hideMenu();
    }

    /**
     * Back to the game: the menu closes and the float balls show.
     */
    public void show() {
        hideMenu();
        FloatBallController.getInstance().showAll();
    }

    /**
     * The menu closes and screen recording starts on the current activity.
     */
    public void startRecord() {
        hideMenu();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            RecordFeatureHelper.startRecording(activity);
        }
    }

    public void removeListener() {
        EventCenter.getInstance().removeSpecificListener(1002);
    }

    /**
     * The instance is built on the first getInstance call, and class initialization keeps that
     * single construction thread safe.
     */
    private static class InstanceHolder {
        private static final FloatingBallManager instance = new FloatingBallManager();
    }
}
