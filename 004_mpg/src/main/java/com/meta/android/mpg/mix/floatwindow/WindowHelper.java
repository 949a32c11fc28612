/*
 * Static helpers that add, update or remove a view in an activity's WindowManager. Attach failures
 * print a stack trace, while detach failures are dropped silently.
 */
package com.meta.android.mpg.mix.floatwindow;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowHelper {
	public static void attachView(Activity activity, View view, WindowManager.LayoutParams params) {
		try {
			WindowManager windowManager = activity.getWindowManager();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// On API 19 and above, a view that is already attached only receives the new
				// layout params instead of being added again.
				if(view.isAttachedToWindow()) {
					windowManager.updateViewLayout(view, params);
				} else {
					windowManager.addView(view, params);
				}
			} else {
				// isAttachedToWindow exists only from API 19, so older versions remove the view
				// first and then add it.
				detachView(activity, view);
				windowManager.addView(view, params);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void detachView(Activity activity, View view) {
		try {
			WindowManager windowManager;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// A view that is not attached is skipped. removeViewImmediate detaches the view
				// synchronously, before detachView returns.
				if(!view.isAttachedToWindow()) {
					return;
				}
				windowManager = activity.getWindowManager();
			} else {
				windowManager = activity.getWindowManager();
			}
			windowManager.removeViewImmediate(view);
		} catch(Exception e) {}
	}
}
