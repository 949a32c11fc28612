package com.meta.android.mpg.mix.floatball;

import com.meta.android.mpg.mix.dialog.BaseDialog.ActionCallback;
import com.meta.android.mpg.mix.session.SessionManager;

class DismissCallback implements ActionCallback {

	final BallShowCallback ballCallback;

	DismissCallback(BallShowCallback ballCallback) {
		this.ballCallback = ballCallback;
	}

	/**
	 * The session is refreshed before the ball event is dispatched.
	 */
	@Override
	public void onAction() {
		SessionManager.getInstance().refresh();
		ballCallback.manager
				.eventDispatcher
				.dispatch();
	}
}
