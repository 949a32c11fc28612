package com.meta.android.mpg.sdk.core.impl.upgrade;

/**
 * Result of an upgrade check. url is null when the check failed.
 */
public interface UpgradeCallback {

    void onResult(boolean hasNewVersion, String url);
}
