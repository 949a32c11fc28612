/*
 * Handles a tap on the floating ball. It first dismisses whatever BallDismisser is tracking, then
 * opens GameMenuDialog over the current activity with a DismissCallback that links back to the
 * manager.
 */
package com.meta.android.mpg.mix.floatball;

import android.app.Activity;

import com.meta.android.mpg.mix.util3.BallDismisser;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;

class BallShowCallback implements FloatBallController.OnBallActionListener {

	final FloatingBallManager manager;

	BallShowCallback(FloatingBallManager manager) {
		this.manager = manager;
	}

	@Override
	public void onBallAction() {
		BallDismisser.getInstance().dismiss();
		Activity topActivity = ActivityStack.getInstance().getCurrentActivity();
		// With no current activity, the tap only dismisses and no menu opens.
		if(topActivity != null) {
			GameMenuDialog.show(topActivity.getFragmentManager(), new DismissCallback(this));
		}
	}
}
