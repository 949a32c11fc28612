/*
 * Single-method contract: an implementation checks for an upgrade for the given activity and
 * reports the outcome through UpgradeCallback.
 */
package com.meta.android.mpg.sdk.core.api;

import android.app.Activity;

import com.meta.android.mpg.sdk.core.impl.upgrade.UpgradeCallback;

/**
 * 检查升级，有新版本时显示升级提示框
 */
public interface UpgradeAction {

    void startUpgrade(Activity activity, UpgradeCallback callback);
}
