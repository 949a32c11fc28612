/*
 * Process-wide lazy singleton that caches host-supplied request values (API mode token, version
 * code, device id, common params) and maps URLs onto alternate domains. When SdkLocator reports
 * the sandbox as disabled, the token check passes and URLs pass through unchanged.
 */
package com.meta.android.mpg.mix.domain;

import com.meta.android.mpg.mix.hostinvoke.SdkInvoker;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.DeviceUtils;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.metabox.UrlHelper;
import com.meta.android.mpg.mix.sdkbridge.EnvResolver;

import java.util.Map;

public class UrlConfig {
	private Map<String, Object> extras;
	private String token = null;
	private int cachedVersionCode = 0;
	private String cachedDeviceId = null;
	private boolean domainFallback = false;

	private UrlConfig() {
	}

	private static class Holder {
		private static final UrlConfig INSTANCE = new UrlConfig();
	}

	public static UrlConfig getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * The mode string is looked up once and then cached. Passing null to setToken forces a new
	 * lookup, and only the exact mode "token" counts as valid.
	 */
	public boolean isTokenValid() {
		if(!SdkLocator.getInstance().isEnabled()) {
			return true;
		}
		if(token == null) {
			token = SdkInvoker.getApiMode(AppContext.get());
		}
		return "token".equals(token);
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Zero means not cached yet. If both the host and SdkManager return 0, nothing is stored and
	 * both are asked again on the next call.
	 */
	public int getVersionCode() {
		if(cachedVersionCode > 0) return cachedVersionCode;
		cachedVersionCode = SdkInvoker.getAppVersionCode();
		if(cachedVersionCode == 0) {
			cachedVersionCode = SdkManager.getApi().getVersionCode();
		}
		return cachedVersionCode;
	}

	/**
	 * A null id is not cached. When both sources return null, the caller gets "" and the lookup
	 * repeats next time.
	 */
	public String getDeviceId() {
		if(cachedDeviceId != null) return cachedDeviceId;
		cachedDeviceId = SdkInvoker.getDeviceId();
		if(cachedDeviceId == null) {
			cachedDeviceId = DeviceUtils.getDeviceId(AppContext.get());
		}
		return cachedDeviceId == null ? "" : cachedDeviceId;
	}

	/**
	 * Lookup order is the local UrlHelper mapping, then the provider, then the input itself. If
	 * neither source maps a URL, this call returns the input and sets domainFallback. From then
	 * on, every resolveUrl and checkOldUrl returns early without asking either source.
	 */
	public String resolveUrl(String input) {
		if(!SdkLocator.getInstance().isEnabled() || domainFallback) {
			return input;
		}
		String newUrl = UrlHelper.getInstance().exchange(input);
		AppLog.info("got new %s", newUrl);
		if(newUrl == null) {
			// Ask the provider; if it has no mapping either, stop resolving from now on
			newUrl = SdkInvoker.exchangeDomain(input);
			domainFallback = newUrl == null;
			AppLog.error("got new domain use provider...%s", newUrl);
		}
		if(newUrl == null) {
			newUrl = input;
		}
		return newUrl;
	}

	public void checkOldUrl(String input) {
		if(!SdkLocator.getInstance().isEnabled() || domainFallback) {
			return;
		}
		AppLog.info("check old url ====%s", input);
		if(!UrlHelper.getInstance().checkUrl(input)){
			AppLog.error("check old url use provider===");
			SdkInvoker.checkDomain(input);
		}
	}

	/**
	 * A null or empty map is fetched again on each call. While the sandbox is disabled, the result
	 * can be null.
	 */
	public Map<String, Object> getExtras() {
		if(extras != null && !extras.isEmpty()) {
			return extras;
		}
		if(SdkLocator.getInstance().isEnabled()) {
			extras = SdkManager.getApi().getCommonParams();
		}
		return extras;
	}

	public String getEnvString() {
		return EnvResolver.getCurrentEnvString(AppContext.get());
	}
}
