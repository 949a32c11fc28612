/*
 * Runs SDK initialization as one shared instance. Outside the phone environment init waits 600 ms,
 * then starts the core SDK and app-wide components and loads the init config with a
 * ConfigCallback. The state shared with that callback is the pending initCallback and the
 * initialized flag, which is handed on to the init chain. ConfigCallback calls back into
 * showErrorDialog, handleError, releaseResources and notifyInitFail.
 */
package com.meta.android.mpg.mix.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.cm.core.callback.AdCallbacks;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.event.EventCacheManager;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.mix.tracking.PlayTimeTracker;
import com.meta.android.mpg.mix.tracking.StateReporter;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.verification.InitConfigLoader;

import java.util.concurrent.atomic.AtomicBoolean;

class MetaSdkImpl implements MetaSdk{
	
	private static final String TAG = "fa";
	/**
	 * Shared with each InitContext that ConfigCallback builds; this class only reads it, to skip
	 * work once initialization is complete.
	 */
	final AtomicBoolean initialized = new AtomicBoolean(false);
	private final InitConfigLoader configFetcher = new InitConfigLoader();
	/**
	 * Caller waiting on the current load: non-null means a load is pending. It is cleared once an
	 * outcome is delivered.
	 */
	InitCallback initCallback;
	
	private MetaSdkImpl(){}

	private static class SingletonHolder{
		private static final MetaSdkImpl instance = new MetaSdkImpl();
	}
	
	public static MetaSdkImpl getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * 初始化
	 */
	private void initWithCallback(Context context, String appKey, InitCallback initCallback){
		
		// Checked again because the sandbox path runs this 600 ms after init, when an earlier load
		// may already have finished.
		if(initialized.get()){
			if(initCallback != null){
				initCallback.onInitializeSuccess();
				LogUtils.d(new Object[]{TAG,"Already initialized, appKey: " + appKey});
			}
			return;
		}
		
		if(this.initCallback != null){
			// An earlier caller's config load is still pending: its outcome is told to both callers.
			LogUtils.d(new Object[]{TAG,"Init already in progress, appKey: " + appKey});
			if(initCallback != null){
				final InitCallback first = this.initCallback;
				// A null later callback leaves the stored one as it is. With callers A, B and C,
				// the stored callback becomes wrap(wrap(A,B),C), so an outcome reaches A, then B,
				// then C.
				this.initCallback = new InitCallback() {
					@Override
					public void onInitializeSuccess() {
						first.onInitializeSuccess();
						initCallback.onInitializeSuccess();
					}

					@Override
					public void onInitializeFail(int code, String msg) {
						first.onInitializeFail(code, msg);
						initCallback.onInitializeFail(code, msg);
					}
				};
			}
			return;
		}
		// The game's key names it to the server: the common params send it as appKey and cpId.
		SdkCore.getInstance().init(context, appKey, appKey);
		// initCallback is stored before fetchConfig, so an init that arrives during the load is
		// chained instead of starting another load.
		initAppComponents(context);
		InitTracker.trackInitStart();
		this.initCallback = initCallback;
		fetchConfig(context);
	}
	
	/**
	 * 未初始化时重新拉取配置
	 */
	private void initAfterCheck(){
		if(initialized.get()) return;
		fetchConfig(AppContext.getContext());
	}
	
	/**
	 * 拉取初始化配置
	 */
	private void fetchConfig(Context context){
		configFetcher.fetchConfig(new ConfigCallback(this, context));
	}
	
	/**
	 * 展示重试弹窗
	 */
	void showErrorDialog(Activity activity){
		// Posted to the main thread because it shows a dialog. Its action reloads the config
		// unless initialization is complete, with initCallback still stored.
		ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(activity, () -> initAfterCheck()));
	}
	
	/**
	 * 错误处理
	 */
	void handleError(Activity activity, int code, String message){
		LogUtils.i(new Object[]{"服务发生异常了"});
		ThreadUtil.runOnMainThread(new RetryTask(this, activity, code, message));
	}
	
	final void notifyInitFail(int code, String message){
		InitCallback callback;
		// The callback is read once and cleared after use, so a second notify does nothing.
		if((callback = initCallback) != null){
			callback.onInitializeFail(code, message);
			initCallback = null;
		}
	}
	
	/**
	 * 初始化负责的一些模块监听
	 */
	private void initAppComponents(Context context){
		// Without an Application the components are skipped and an error is logged, but the config
		// load still runs.
		if(context.getApplicationContext() instanceof Application){
			Application application = (Application) context.getApplicationContext();
			ActivityStack.getInstance().register(application);
			AppForegroundMonitor.getInstance().register(application);
			StateReporter.getInstance().start();
			PlayTimeTracker.getInstance().start();
			// The host app's ad events reach the game's ad callbacks through these receivers.
			AdCallbacks.registerReceivers(application);
			if(SdkLocator.getInstance().isPhone()){
				EventCacheManager.getInstance().init();
			}
		}else{
			LogUtils.e(TAG,"Context is not an application");
		}
	}

	/**
	 * Undoes only the ActivityStack registration; the other components started in
	 * initAppComponents are not stopped here.
	 */
	final void releaseResources(){
		ActivityStack.getInstance().unregister();
	}
	
	@Override
	public void init(Context context, String appKey, InitCallback initCallback){
		if(initialized.get()){
			if(initCallback != null){
				initCallback.onInitializeSuccess();
				LogUtils.d(new Object[]{TAG,"Already initialized, appKey: " + appKey});
			}
			return;
		}
		// In the sandbox the host has taken the agreement, so consent is marked granted 600 ms later
		// on the main handler, before init runs.
		if(SdkLocator.getInstance().isPhone()){
			initWithCallback(context, appKey, initCallback);
			LogUtils.d(new Object[]{"phone env"});	
		}else{
			LogUtils.d(new Object[]{"sandbox env"});
			ThreadUtil.getMainHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AgreementPrefs.setAgreed(context, true);
					initWithCallback(context, appKey, initCallback);
				}
			}, 600);
		}
	}

	@Override
	public void retry() {
		// Reloads with the application context from AppContext rather than the context given to
		// init.
		initAfterCheck();		
	}

	/**
	 * 维护页倒计时结束后重新拉取配置
	 */
	@Override
	public void onMaintenanceDismissed() {
		initAfterCheck();
	}
	
	@Override
	public boolean isInitialized(){
		return initialized.get();
	}
}
