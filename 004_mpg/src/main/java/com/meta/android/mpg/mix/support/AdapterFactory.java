package com.meta.android.mpg.mix.support;

import android.content.Context;
import android.content.res.Resources;

import com.meta.android.mpg.mix.display.AdaptedContext;
import com.meta.android.mpg.mix.display.ConfiguredContext;
import com.meta.android.mpg.mix.display.DisplayAdapter;

/**
 * Builds the display adapters of a chain: each step runs the steps before it, then replaces the
 * context's resources with the ones its factory makes.
 */
public final class AdapterFactory {

	private AdapterFactory() {
	}

	public static DisplayAdapter create(DisplayAdapter.ResourcesFactory factory) {
		return create(DisplayAdapter.IDENTITY, factory);
	}

	private static DisplayAdapter create(final DisplayAdapter previous, final DisplayAdapter.ResourcesFactory factory) {
		return new DisplayAdapter() {
			@Override
			public Context resolveContext(Context ctx) {
				Context base = previous.resolveContext(ctx);
				Resources resources = factory.create(new ConfiguredContext(base));
				AdaptedContext adapted = base instanceof AdaptedContext ? (AdaptedContext) base : new AdaptedContext(base);
				adapted.setResources(resources);
				return adapted;
			}

			@Override
			public DisplayAdapter with(ResourcesFactory next) {
				return create(this, next);
			}
		};
	}
}
