package com.meta.android.mpg.mix.panel;

import android.app.Activity;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.floatball.FloatBallPrefs;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class RemindManager implements AppForegroundMonitor.ForegroundListener {

    private static RemindManager instance;

    private PlayerMessage pendingMessage;

    private boolean inBackground = false;
    private boolean refreshPending = false;
    private boolean showPending = false;

    public static RemindManager getInstance() {
        if (instance == null) {
            synchronized (RemindManager.class) {
                if (instance == null) {
                    instance = new RemindManager();
                }
            }
        }
        return instance;
    }

    private RemindManager() {
    }

    /**
     * While the app is in the background, the fetch is only flagged; onForeground replays it.
     */
    private final Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (inBackground) {
                refreshPending = true;
            } else {
                fetchMessage();
            }
        }
    };

    public void start() {
        AppForegroundMonitor.getInstance().addListener(this);
        // The task runs once after 5000 and is not reposted.
        ThreadUtil.getHandler().postDelayed(autoRefreshTask, 5000);
    }

    public void stop() {
        // Undoes prepareShow.
        FloatBallPrefs.setSuppressed(false);
        FloatBallController.getInstance().hideAll();
    }

    public void cancel() {
        ThreadUtil.getHandler().removeCallbacks(autoRefreshTask);
        AppForegroundMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onForeground() {
        inBackground = false;
        // The pending refresh runs before any panel that was held back while in the background is
        // shown.
        refreshIfPending();
        showPendingPanel();
    }

    @Override
    public void onBackground() {
        inBackground = true;
    }

    private void showMessage(PlayerMessage msg) {
        // The message is kept even when it cannot be shown now. It is cleared only after a panel
        // actually appears, so a missing activity leaves it for the next showPanel.
        pendingMessage = msg;
        if (inBackground) {
            showPending = true;
        } else {
            showPanel();
        }
    }

    private void showPanel() {
        // Runs even when no panel ends up shown.
        prepareShow();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (pendingMessage != null && activity != null) {
            RemindPanel.show(activity, pendingMessage);
            pendingMessage = null;
        }
    }

    private void fetchMessage() {
        // Drops the timer and the foreground listener before the request goes out, so each start()
        // leads to at most one fetch.
        cancel();
        MessageManager manager = new MessageManager();
        manager.fetchFirstUnread(new DataCallback<PlayerMessage>() {
            @Override
            public void onSuccess(PlayerMessage message) {
                // only for a logged-in user
                if (message != null && AccountManager.getInstance().isLoggedIn()) {
                    showMessage(message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

        });
    }

    private void prepareShow() {
        FloatBallPrefs.setSuppressed(true);
        FloatBallController.getInstance().showAll();
    }

    /**
     * 回到前台时补做后台期间推迟的刷新
     */
    private void refreshIfPending() {
        if (refreshPending) {
            refreshPending = false;
            fetchMessage();
        }
    }

    /**
     * 展示消息面板
     */
    private void showPendingPanel() {
        if (showPending) {
            showPending = false;
            showPanel();
        }
    }
}
