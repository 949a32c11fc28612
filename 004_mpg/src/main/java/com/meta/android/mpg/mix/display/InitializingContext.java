/*
 * Adapts the base context through a ContextAdapter, calls apply on the adapted result, and adopts
 * that result's Resources.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public class InitializingContext extends AdaptedContext {

	public InitializingContext(Context base, ContextAdapter initializer) {
		super(base, ctx -> {
			Context adaptedContext = initializer.adaptContext(ctx);
			initializer.apply(adaptedContext);
			return adaptedContext;
		});
	}

}
