/*
 * Holds host-app settings as a lazily created singleton. Each value is filled on first use from
 * the provider (SdkInvoker), then from SDK sources such as SdkManager or SdkCore. Most getters
 * cache a value only once a source returns something usable, so a failed lookup is retried on the
 * next call. When SdkLocator reports disabled, token checks pass and URLs are left untouched.
 */
package com.meta.android.mpg.mix.url;

import com.meta.android.mpg.mix.hostinvoke.EnvHelper;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.hostinvoke.SdkInvoker;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.metabox.UrlHelper;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;

import java.util.Map;

public class SdkConfig {

    private String accessToken = null;
    private int appVersionCode = 0;
    private String appKey = null;

    // set once the provider could not exchange a url either
    private boolean providerFallback = false;

    private Map<String, Object> extraInfo;

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * With SdkLocator disabled the token always counts as valid. Otherwise the mode is fetched
     * once and compared to "token", and a null result is fetched again on the next call.
     */
    public boolean isTokenValid() {
        if (!SdkLocator.getInstance().isEnabled()) {
            return true;
        }
        if (accessToken == null) {
            accessToken = SdkInvoker.getApiMode(AppContext.AppContext());
        }
        return "token".equals(accessToken);

    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public int getAppVersionCode() {
        // Only positive codes are cached, so if both sources return 0 the lookup repeats on each
        // call.
        if (appVersionCode > 0) {
            return appVersionCode;
        }
        appVersionCode = SdkInvoker.getAppVersionCode();
        if (appVersionCode == 0) {
            appVersionCode = SdkManager.getApi().getVersionCode();
        }
        return appVersionCode;
    }

    /**
     * Never returns null: when neither source has a key, an empty string is returned and the
     * lookup is retried later.
     */
    public String getAppKey() {
        if (appKey != null) {
            return appKey;
        }
        appKey = SdkInvoker.getAppKey();
        if (appKey == null) {
            appKey = SdkCore.getInstance().getAppKey();
        }
        return appKey != null ? appKey : "";
    }

    /**
     * The host's version name, from the provider first and then from SdkManager; not cached.
     */
    public String getAppVersionName() {
        String versionName = SdkInvoker.getAppVersionName();
        return versionName != null ? versionName : SdkManager.getApi().getVersionName();
    }

    // Swaps the url for its current domain, asking the provider when the sdk has none.
    public String resolveUrl(final String originUrl) {
        if (!SdkLocator.getInstance().isEnabled() || providerFallback) {
            return originUrl;
        }
        // UrlHelper is tried first, then the provider. Once the provider also returns null,
        // providerFallback stays true from then on, and both this method and reportOldUrl return
        // early.
        String url = UrlHelper.getInstance().exchange(originUrl);
        AppLog.i("got new %s", url);
        if (url == null) {
            url = SdkInvoker.exchangeDomain(originUrl);
            providerFallback = url == null;
            AppLog.e("got new domain use provider...%s", url);
        }
        return url != null ? url : originUrl;
    }

    public void reportOldUrl(final String originUrl) {
        if (!SdkLocator.getInstance().isEnabled() || providerFallback) {
            return;
        }
        AppLog.i("check old url ====%s", originUrl);
        // The provider is asked to check the domain only when UrlHelper rejects the URL.
        if (!UrlHelper.getInstance().checkUrl(originUrl)) {
            AppLog.e("check old url use provider===");
            SdkInvoker.checkDomain(originUrl);
        }
    }

    public Map<String, Object> getExtraInfo() {
        // An empty map is treated like a missing one and fetched again; with SdkLocator disabled
        // and nothing fetched, null is returned.
        if (extraInfo == null || extraInfo.isEmpty()) {
            if (SdkLocator.getInstance().isEnabled()) {
                extraInfo = SdkManager.getApi().getCommonParams();
            }
        }
        return extraInfo;
    }

    public String getCurrentEnv() {
        // Not cached here, but EnvironmentSelector keeps the environment it first picks from this
        // value.
        return EnvHelper.getCurrentEnv(AppContext.AppContext());
    }

    private static class SingletonHolder {

        private static final SdkConfig instance = new SdkConfig();

    }
}
