/*
 * A click listener for the SSL-error dialog's continue choice: it sets the fGa flag, logs an
 * SSLProceed event, calls proceed() and then dismisses the dialog.
 */
package com.alipay.sdk.widget;

import android.content.DialogInterface;

/**
 * SSL证书错误处理：继续
 */
class s4gD implements DialogInterface.OnClickListener {
	final aaasg a4Dgsas;

	s4gD(aaasg webViewActivity) {
		this.a4Dgsas = webViewActivity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		a4Dgsas.gafsgg.fGa = true;
		com.alipay.sdk.app.gDsDs.a4Dgsas_2.a4Dgsas("net", "SSLProceed", "2");
		a4Dgsas.a4Dgsas.proceed();
		dialogInterface.dismiss();
	}
}
