package com.meta.android.mpg.mix.floatball;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordLifecycle;
import com.meta.android.mpg.mix.ballevent.BallEventDispatcher;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.floating.PriceFormatter;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.router.ActionRouter;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.startup.BallStarter;

public class FloatingBallManager {

	private FloatingBallManager() {}

	private static class Holder {
		private static final FloatingBallManager INSTANCE = new FloatingBallManager();
	}

	public static FloatingBallManager getInstance() {
		return Holder.INSTANCE;
	}

	BallEventDispatcher eventDispatcher = new BallEventDispatcher();

	public void show(Activity activity) {
		boolean isShow = AccountManager.getInstance().isLoggedIn();
		// Outside the host's sandbox the ball always shows; inside it the player must be logged in
		// and the game config must enable it.
		isShow = !SdkLocator.getInstance().isEnabled() || (isShow && SdkCore.getInstance().getInitConfig().floatingBallToggle);

		LogHelper.info("isShowFloatingBall 2 = " + isShow);

		if(isShow) {
			// Each show installs a new listener, replacing any earlier one.
			PriceFormatter.getInstance().setListener(new BallShowCallback(this));
			PriceFormatter.getInstance().show(activity);
			BallStarter.start();
			RecordLifecycle.getInstance().start();
		}
	}

	public void route() {
		ActionRouter.getInstance().route(1002);
	}
}
