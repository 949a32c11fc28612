/*
 * A WebChromeClient for a WebViewWindow. It drives the window's fsasGG bar from page load progress
 * and forwards JavaScript prompts and received titles to the window's gsgaf handler.
 */
package com.alipay.sdk.widget;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class sfGGggs4 extends WebChromeClient {
	final WebViewWindow a4Dgsas;

	sfGGggs4(WebViewWindow webViewWindow) {
		this.a4Dgsas = webViewWindow;
	}

	public void onProgressChanged(WebView webview, int progress) {
		// At 100 the bar is hidden. For any lower value it is made visible again if hidden and
		// then updated; for example, 40 shows the bar at 40.
		if (progress == 100) {
			a4Dgsas.fsasGG.setVisibility(View.INVISIBLE);
		} else {
			if (View.INVISIBLE == a4Dgsas.fsasGG.getVisibility()) {
				a4Dgsas.fsasGG.setVisibility(View.VISIBLE);
			}

			a4Dgsas.fsasGG.setProgress(progress);
		}
	}

	public boolean onJsPrompt(WebView webview, String url, String message,
			String defaultValue, final JsPromptResult result) {
		// The handler's boolean decides whether the prompt counts as handled, so no default prompt
		// dialog is shown when it returns true.
		return a4Dgsas.gsgaf.a4Dgsas(a4Dgsas, url, message,
				defaultValue, result);
	}

	public void onReceivedTitle(WebView webview, String title) {
		a4Dgsas.gsgaf.a4Dgsas(a4Dgsas, title);
	}
}
