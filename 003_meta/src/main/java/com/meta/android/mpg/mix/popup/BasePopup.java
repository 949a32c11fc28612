/*
 * Base for popups drawn as a bare view in the owning activity's WindowManager rather than as a
 * Dialog. The constructor builds a scaled context, inflates the subclass layout, runs initView and
 * registers a lifecycle listener. That listener forwards the owning activity's events to the empty
 * hook methods and dismisses the popup when the activity is destroyed. show assembles
 * WindowManager.LayoutParams from the overridable getters and attaches through WindowHelper.
 * dismiss detaches the view, notifies the DismissListener, unregisters from ActivityStack and
 * clears the activity. showFor and showBriefly schedule that dismiss on ThreadUtil's handler.
 */
package com.meta.android.mpg.mix.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.display.PopupScaler;
import com.meta.android.mpg.mix.floatwindow.WindowHelper;
import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;

public abstract class BasePopup {
	public interface DismissListener {
		void onDismiss();
	}

	protected Activity activity;
	protected Context context;
	protected View contentView;
	/**
	 * Guards against attaching twice or detaching a view that was never attached. show sets it and
	 * dismiss clears it.
	 */
	private boolean showing = false;

	private DismissListener dismissListener;

	public BasePopup(Activity activity) {
		this.activity = activity;
		this.context = createContext(activity);
		// getLayoutId and initView run inside this constructor, before subclass field
		// initializers, so they must not depend on subclass state.
		this.contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
		this.initView();
		// The listener stays registered until dismiss runs, either called directly, by a timed
		// dismiss, or through destruction of the owning activity.
		ActivityStack.getInstance().addListener(lifecycleCallback);
	}

	protected Context createContext(Activity activity) {
		return PopupScaler.scale(activity);
	}

	/**
	 * Each callback compares the activity by identity, so events from other activities are
	 * ignored. Once dismiss sets activity to null, no event matches.
	 */
	private ActivityLifecycleAdapter lifecycleCallback = new ActivityLifecycleAdapter() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			super.onActivityCreated(activity, savedInstanceState);
			if(activity == BasePopup.this.activity) {
				BasePopup.this.onCreated();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			super.onActivityPaused(activity);
			if(activity == BasePopup.this.activity) {
				BasePopup.this.onPause();
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			super.onActivityResumed(activity);
			if(activity == BasePopup.this.activity) {
				BasePopup.this.onResume();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			super.onActivityDestroyed(activity);
			// onDestroy runs before dismiss, while activity is still set.
			if(activity == BasePopup.this.activity) {
				BasePopup.this.onDestroy();
				BasePopup.this.dismiss();
			}
		}
	};

	protected void onResume() {

	}

	protected void onPause() {

	}

	protected void onCreated(){

	}

	protected void onDestroy(){

	}

	public Activity getActivity() {
		return activity;
	}

	protected int getWindowFlags() {
		// Not focusable and not touch modal, so key input and touches outside the popup reach the
		// activity beneath. Layout-no-limits and fullscreen let the window extend over the system
		// bars.
		return WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	}

	public int getY() {
		return 0;
	}

	public int getX() {
		return 0;
	}

	public abstract int getGravity();

	public abstract int getLayoutId();

	public abstract void initView();

	/**
	 * Window animation style of the popup; 0 uses the default.
	 */
	protected int getAnimationStyle() {
		return 0;
	}

	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public int getWidth() {
		// 340 dp is converted with the scaled context, so the pixel width follows PopupScaler's
		// scaling rather than the raw activity density.
		return dpToPx(340);
	}

	protected int dpToPx(int d) {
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
		wparams.windowAnimations = getAnimationStyle();
		// RGBA_8888 gives the window an alpha channel, so translucent parts of the layout blend
		// with the activity behind it.
		wparams.format = PixelFormat.RGBA_8888;
		return wparams;
	}

	public void show() {
		// Because dismiss sets activity to null, a popup that has been dismissed can never be
		// shown again.
		if(activity != null && !activity.isFinishing() && contentView != null && !showing) {
			showing = true;
			WindowHelper.attachView(activity, contentView, createLayoutParams());
		}
	}

	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public void dismiss() {
		// Only the detach step depends on showing. The listener notification and the
		// unregistration run on every call, so a second dismiss notifies the listener a second
		// time. A pending timed dismiss is cancelled only when the popup was actually showing.
		if(activity != null && contentView != null && showing) {
			showing = false;
			ThreadUtil.getHandler().removeCallbacks(dismissRunnable);
			WindowHelper.detachView(activity, contentView);
		}
		if(dismissListener != null) {
			dismissListener.onDismiss();
		}
		ActivityStack.getInstance().removeListener(lifecycleCallback);
		activity = null;
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			BasePopup.this.dismiss();
		}
	};

	public void showBriefly() {
		// showBriefly is showFor with a fixed 3000 ms.
		showFor(3000);
	}

	public void showFor(int millis) {
		show();
		// The delayed dismiss is posted even when show did nothing. For example, showFor(2000)
		// followed by a manual dismiss at 500 ms cancels the pending runnable, so no second
		// dismiss fires.
		ThreadUtil.getHandler().postDelayed(dismissRunnable, millis);
	}
}
