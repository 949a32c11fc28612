/*
 * A container view that owns a WebView, configures it, adds it as its only child and installs a
 * com.alipay.sdk.app.fa as its WebViewClient. Loading a URL goes straight to the WebView. Teardown
 * first calls the client's a4Dgsas() and then removes all child views. A back press is always
 * consumed, and in some branches it reports a result through aaasg and finishes a4Dgsas_4.
 */
package com.alipay.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * 容器：管理WebView
 */
public class h extends g {
	private WebView fa;
	private com.alipay.sdk.app.fa gafsgg;
	
	public h(Activity activity) {
		super(activity);
		
		this.fa = new WebView(activity);
		// The setup helper reads settings from the field fa rather than from its parameter, so fa
		// must be assigned on the line above before this call.
		a4Dgsas(fa, activity);
		this.addView(fa);
		this.gafsgg = new com.alipay.sdk.app.fa(activity);
		fa.setWebViewClient(gafsgg);
	}

	@Override
	public void a4Dgsas() {
		gafsgg.a4Dgsas();
		removeAllViews();	
	}
	
	@Override
	public void a4Dgsas(String url) {
		this.fa.loadUrl(url);
	}
	
	/**
	 * 配置webview 
	 * @param webview
	 */
	private void a4Dgsas(WebView webview, Context context) {
		// This uses the field, not the webview parameter; the two are the same object only because
		// the constructor passes fa.
		WebSettings settings = fa.getSettings();

		// web 1 - 定制 UA
		String ua = settings.getUserAgentString();

		String suffix = paysdk.core.util.device.UserAgentBuilder.getUserAgentSuffix(context);
		// The final agent string is the WebView's default agent with the suffix appended directly
		// after it.
		settings.setUserAgentString(ua + suffix);

		// web 2 - web视图优先级
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The minimum font size is raised 8 points above whatever default the WebView reports.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		settings.setDomStorageEnabled(true);

		// 5 - 缓存
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		fa.resumeTimers();
		fa.setVerticalScrollbarOverlay(true);

		// 6 - 下载监听器
        fa.setDownloadListener(new GasssgGs(this));

        // 7 - 移除JS接口
        try {
            fa.removeJavascriptInterface("searchBoxJavaBridge_");
            fa.removeJavascriptInterface("accessibility");
            fa.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            try {
                Method removeJavascriptInterface = fa.getClass().getMethod("removeJavascriptInterface");
                if (removeJavascriptInterface != null) {
                    removeJavascriptInterface.invoke(fa, "searchBoxJavaBridge_");
                    removeJavascriptInterface.invoke(fa, "accessibility");
                    removeJavascriptInterface.invoke(fa, "accessibilityTraversal");
                }
            } catch (Throwable e1) {
            }
        }
	}
	
	@Override
	public boolean gafsgg() {
		// When there is history, finishing happens only if the client's gafsgg() returns true, and
		// then a NETWORK_ERROR result is reported. With no history, the aaasg.fa() result is
		// reported and the activity finishes every time.
		if (fa.canGoBack()) {
			if (gafsgg.gafsgg()) {
                com.alipay.sdk.app.s4gD err = com.alipay.sdk.app.s4gD.b(com.alipay.sdk.app.s4gD.NETWORK_ERROR.a());
                com.alipay.sdk.app.aaasg.a4Dgsas(com.alipay.sdk.app.aaasg.a4Dgsas(err.a(), err.b(), ""));
                a4Dgsas_4.finish();
            }

        } else {
            com.alipay.sdk.app.aaasg.a4Dgsas(com.alipay.sdk.app.aaasg.fa());
            a4Dgsas_4.finish();
        }
		return true;
	}
}
