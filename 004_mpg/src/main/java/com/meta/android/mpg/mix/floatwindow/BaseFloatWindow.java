package com.meta.android.mpg.mix.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meta.android.mpg.mix.devicecheck.MainHandler;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.display.PopupScaler;
import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityTracker;

/**
 * A window added over one activity that follows that activity's lifecycle and dismisses itself
 * when it is destroyed. Once dismissed it cannot be shown again, because activity is cleared.
 */
public abstract class BaseFloatWindow implements FloatingView {
	public interface DismissListener {
		void onDismiss();
	}

	protected Activity activity;
	private Context context;
	protected View rootView;
	private boolean showing = false;

	private DismissListener dismissListener;

	public BaseFloatWindow(Activity activity) {
		this.activity = activity;
		this.context = createContext(activity);
		// getLayoutRes and initViews run inside this constructor, before subclass field
		// initializers, so they must not depend on subclass state.
		this.rootView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
		this.initViews();
		// The tracker keeps this callback, and so this window, until dismiss unregisters it.
		ActivityTracker.getInstance().register(lifecycleCallback);
	}

	protected Context createContext(Activity activity) {
		return PopupScaler.createContext(activity);
	}

	private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			super.onActivityCreated(activity, savedInstanceState);
			// Callbacks arrive for every activity; only the owning one is handled.
			if(activity == BaseFloatWindow.this.activity) {
				BaseFloatWindow.this.onCreated();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			super.onActivityPaused(activity);
			if(activity == BaseFloatWindow.this.activity) {
				BaseFloatWindow.this.onPause();
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			super.onActivityResumed(activity);
			if(activity == BaseFloatWindow.this.activity) {
				BaseFloatWindow.this.onResumed();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			super.onActivityDestroyed(activity);
			// onDestroyed runs before dismiss, while activity is still set.
			if(activity == BaseFloatWindow.this.activity) {
				BaseFloatWindow.this.onDestroyed();
				BaseFloatWindow.this.dismiss();
			}
		}
	};

	protected void onResumed() {

	}

	protected void onPause() {

	}

	protected void onCreated(){

	}

	protected void onDestroyed(){

	}

	public Activity getActivity() {
		return activity;
	}

	protected int getWindowFlags() {
		// Not focusable and not touch-modal, so keys stay with the activity and touches outside
		// the view reach it.
		return WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	}

	public int getY() {
		return 0;
	}

	public int getX() {
		return 0;
	}

	public abstract int getGravity();

	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public int getWidth() {
		// The default width is 340 dp, converted with the scaled context from createContext.
		return dp(340);
	}

	protected int dp(int d) {
		return PixelConverter.dpToPx(context, d);
	}

	public WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams wparams = new WindowManager.LayoutParams();
		wparams.width = getWidth();
		wparams.height = getHeight();
		wparams.x = getX();
		wparams.y = getY();
		wparams.gravity = getGravity();
		wparams.flags = getWindowFlags();
		wparams.format = PixelFormat.RGBA_8888;
		return wparams;
	}

	public void show() {
		// The showing flag keeps the view from being added twice; a finishing activity, or one
		// cleared by dismiss, is skipped.
		if(activity != null && !activity.isFinishing() && rootView != null && !showing) {
			showing = true;
			WindowHelper.attachView(activity, rootView, createLayoutParams());
		}
	}

	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public void dismiss() {
		// Even when not showing, dismiss still notifies the listener, unregisters and clears
		// activity, so later show calls do nothing.
		if(activity != null && rootView != null && showing) {
			showing = false;
			// Drops a pending showFor timeout so it cannot call dismiss again.
			MainHandler.get().removeCallbacks(dismissRunnable);
			WindowHelper.detachView(activity, rootView);
		}
		if(dismissListener != null) {
			dismissListener.onDismiss();
		}
		ActivityTracker.getInstance().unregister(lifecycleCallback);
		activity = null;
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			BaseFloatWindow.this.dismiss();
		}
	};

	public void showBriefly() {
		showFor(3000);
	}

	/**
	 * The timeout is posted even if show did nothing, and dismiss then still notifies the
	 * listener.
	 */
	public void showFor(int millis) {
		show();
		MainHandler.get().postDelayed(dismissRunnable, millis);
	}
}
