/*
 * Entry point for the app-upgrade flow. startUpgrade asks UpgradeManager to check with the server,
 * shows the upgrade popup on the given activity when a newer version is reported, and then passes
 * the same result to the caller's callback.
 */
package com.meta.android.mpg.sdk.core.impl.upgrade;

import android.app.Activity;

import com.meta.android.mpg.sdk.core.api.UpgradeAction;

public class UpgradeActionImpl implements UpgradeAction {

    /**
     * volatile plus the second null check inside the lock means only one instance is created, and
     * other threads see it fully constructed.
     */
    private static volatile UpgradeActionImpl sInstance = null;

    public static UpgradeActionImpl getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeActionImpl.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeActionImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void startUpgrade(final Activity activity, final UpgradeCallback callback) {
        UpgradeManager.getInstance().checkUpgrade(activity, new UpgradeCallback() {
            @Override
            public void onResult(boolean hasNewVersion, String url) {
                // The popup is attached before the caller's callback runs. A null callback still
                // gets the popup.
                if (hasNewVersion) {
                    //有更新测显示对话框
                    UpgradeManager.getInstance().showUpgradeView(activity);
                }
                if (callback != null) {
                    callback.onResult(hasNewVersion, url);
                }
            }
        });
    }
}
