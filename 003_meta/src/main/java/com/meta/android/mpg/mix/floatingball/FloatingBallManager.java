package com.meta.android.mpg.mix.floatingball;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordLifecycleManager;
import com.meta.android.mpg.mix.account.AccountSession;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.floatball.FloatingBallController;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.panel.MessagePanel;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.BallDismisser;
import com.meta.android.mpg.mix.util3.LogUtils;

/**
 * Singleton that attaches the floating ball and opens the game menu when the ball is clicked.
 */
public class FloatingBallManager {

    MessageManager messageManager = new MessageManager();

    private FloatingBallManager() {
    }

    /**
     * Holder idiom: the instance is created on first call, and class initialization makes that
     * thread-safe.
     */
    public static FloatingBallManager getInstance() {
        return InstanceHolder.instance;
    }

    public void showFloatingBall(Activity activity) {
        boolean isLogin = AccountSession.getInstance().isLoggedIn();
        // Shown unless the locator flag is set and the logged-in config does not allow it
        boolean isShowFloatingBall = !SdkLocator.getInstance().isFloatingBallEnabled()
                || (isLogin && SdkCore.getInstance().getInitConfig().floatingBallToggle);
        LogUtils.i("isShowFloatingBall 2 = " + isShowFloatingBall);
        if (isShowFloatingBall) {
            FloatingBallController.getInstance().setOnBallActionListener(new FloatingBallController.OnBallActionListener() {
                @Override
                public void onBallClick() {
                    BallDismisser.getInstance().dismiss();
                    // The menu opens on whichever activity is current at click time, not
                    // necessarily the one the ball was attached to.
                    Activity mActivity = ActivityStack.getInstance().getCurrentActivity();
                    // With no current activity the click only dismisses, and no menu opens.
                    if (mActivity != null) {
                        GameMenuDialog.show(mActivity.getFragmentManager(), new BaseDialogFragment.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Closing the menu stops the message panel and dismisses this
                                // manager's shared message manager.
                                MessagePanel.getInstance().stop();
                                messageManager.dismiss();
                            }
                        });
                    }
                }
            });

            // Attaching, reporting and recording happen only when the ball is actually shown.
            FloatingBallController.getInstance().attachBall(activity);
            EventReporter.reportFloatingBallShow();
            RecordLifecycleManager.getInstance().onFloatingBallShown();
        }
    }

    public void removeListener() {
        // Removes only the listener registered under 1002; other listeners stay.
        EventCenter.getInstance().removeSpecificListener(1002);
    }

    private static class InstanceHolder {
        private static final FloatingBallManager instance = new FloatingBallManager();
    }
}
