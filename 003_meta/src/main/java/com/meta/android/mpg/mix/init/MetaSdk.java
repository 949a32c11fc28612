/*
 * Public contract for starting the SDK: init starts it, isInitialized reports its state, and retry
 * and onMaintenanceDismissed reload the config.
 */
package com.meta.android.mpg.mix.init;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;

public interface MetaSdk {
	/**
	 * 初始化SDK
	 */
	public void init(Context context, String appKey, InitCallback initCallback);

	/**
	 * 是否已经初始化
	 */
	public boolean isInitialized();

	/**
	 * 重试初始化
	 */
	public void retry();

	/**
	 * 维护页关闭后继续初始化
	 */
	public void onMaintenanceDismissed();
	
}
