package com.meta.android.mpg.mix.floatball;

import android.app.Activity;

import com.meta.android.mpg.mix.devicecheck.BallStateManager;
import com.meta.android.mpg.mix.floating.PriceFormatter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;

class BallShowCallback implements PriceFormatter.Listener {

	final FloatingBallManager manager;

	BallShowCallback(FloatingBallManager manager) {
		this.manager = manager;
	}

	/**
	 * With no tracked top activity, the state is still updated but no dialog appears.
	 */
	@Override
	public void onTrigger() {
		BallStateManager.getInstance().update();
		Activity topActivity = ActivityStack.getInstance().getCurrentActivity();
		if(topActivity != null) {
			GameMenuDialog.show(topActivity.getFragmentManager(), new DismissCallback(this));
		}
	}
}
