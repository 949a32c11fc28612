/*
 * A Runnable that sets the stored button view enabled again when it runs.
 */
package com.alipay.sdk.widget;

import android.view.View;

class sf4gG implements Runnable {
	final View a4Dgsas;

	sf4gG(af4saGgs titleBar, View button) {
		this.a4Dgsas = button;
	}

	public void run() {
		a4Dgsas.setEnabled(true);
	}
}
