package com.meta.android.mpg.mix.floatball;

import com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener;
import com.meta.android.mpg.mix.session.SessionManager;

class DismissCallback implements DismissListener {

	final BallShowCallback ballCallback;

	DismissCallback(BallShowCallback ballCallback) {
		this.ballCallback = ballCallback;
	}

	/**
	 * The session is refreshed before the ball event is dispatched.
	 */
	@Override
	public void onDismiss() {
		SessionManager.getInstance().refresh();
		ballCallback.manager
				.eventDispatcher
				.dispatch();
	}
}
