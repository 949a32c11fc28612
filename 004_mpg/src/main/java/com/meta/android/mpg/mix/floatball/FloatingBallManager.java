/*
 * Singleton that decides whether the floating ball appears on an activity. When it does, the
 * manager installs a fresh BallShowCallback, attaches the ball through FloatBallController,
 * reports a show event and notifies RecordLifecycleManager. It also owns the MessageManager used
 * when the game menu is dismissed.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordLifecycleManager;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.user.AccountManager;

public class FloatingBallManager {

	private FloatingBallManager() {}

	private static class Holder {
		private static final FloatingBallManager INSTANCE = new FloatingBallManager();
	}

	public static FloatingBallManager getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Package-private so DismissCallback can reach it through BallShowCallback.manager.
	 */
	MessageManager eventDispatcher = new MessageManager();

	public void show(Activity activity) {
		boolean isShow = AccountManager.getInstance().isLoggedIn();
		// Outside the host's sandbox the ball always shows; inside it the player must be logged in
		// and the game config must enable it.
		isShow = !SdkLocator.getInstance().isEnabled() || (isShow && SdkCore.getInstance().getInitConfig().floatingBallToggle);

		LogHelper.info("isShowFloatingBall 2 = " + isShow);

		if(isShow) {
			// Each successful show installs a new listener that replaces the previous one; the
			// listener is set before attach.
			FloatBallController.getInstance().setActionListener(new BallShowCallback(this));
			FloatBallController.getInstance().attach(activity);
			EventReporter.reportFloatingBallShow();
			RecordLifecycleManager.getInstance().onFloatingBallShown();
		}
	}

	public void route() {
		EventCenter.getInstance().removeSpecificListener(1002);
	}
}
