package com.meta.android.mpg.mix.support;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Gives a context with a Resources object of its own, so its display metrics can be adapted
 * without touching the activity's.
 */
public final class ContextResolver {

	private ContextResolver() {
	}

	public static Context resolve(Context context) {
		return context.createConfigurationContext(new Configuration(context.getResources().getConfiguration()));
	}
}
