/*
 * Runs when the game menu closes: it stops RemindManager reminders and syncs read messages through
 * the MessageManager held by FloatingBallManager, reached via the BallShowCallback that created
 * it.
 */
package com.meta.android.mpg.mix.floatball;

import com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener;
import com.meta.android.mpg.mix.panel.RemindManager;

class DismissCallback implements DismissListener {

	final BallShowCallback ballCallback;

	DismissCallback(BallShowCallback ballCallback) {
		this.ballCallback = ballCallback;
	}

	@Override
	public void onDismiss() {
		RemindManager.getInstance().stop();
		ballCallback.manager
				.eventDispatcher
				.syncReadMessages();
	}
}
