/*
 * Contract for a floating view: it supplies its layout resource and a step that sets up its child
 * views.
 */
package com.meta.android.mpg.mix.floatwindow;

public interface FloatingView {
	int getLayoutRes();

	void initViews();
}
