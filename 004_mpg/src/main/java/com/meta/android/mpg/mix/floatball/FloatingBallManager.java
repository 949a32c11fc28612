package com.meta.android.mpg.mix.floatball;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordLifecycle;
import com.meta.android.mpg.mix.ballevent.BallEventDispatcher;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.floating.PriceFormatter;
import com.meta.android.mpg.mix.gameconfig.GameConfigManager;
import com.meta.android.mpg.mix.remoteconfig.ConfigRegistry;
import com.meta.android.mpg.mix.router.ActionRouter;
import com.meta.android.mpg.mix.sdkconfig.SdkSettings;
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
		boolean isShow = SdkSettings.getInstance().isBallEnabled();
		// With remote config off, the ball always shows; otherwise both the SDK setting and the
		// game config must enable it.
		isShow = !ConfigRegistry.getInstance().isEnabled() || (isShow && GameConfigManager.getInstance().getConfig().floatingBallEnabled);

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
