/*
 * Composes display adjustments: each step wraps a consumer as a ResourcesFactory over a
 * ConfiguredContext and passes it to with, which IDENTITY delegates to AdapterFactory. Built-in
 * steps set density from a short-edge dp width, enforce a minimum aspect ratio and reset user font
 * and density settings.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.meta.android.mpg.mix.support.AdapterFactory;

import java.lang.reflect.Field;

public interface DisplayAdapter {
    /**
     * Start of every chain: resolves a context to itself and begins a new adapter from the first
     * factory.
     */
    DisplayAdapter IDENTITY = new DisplayAdapter() {
        @Override
        public Context resolveContext(Context ctx) {
            return ctx;
        }

        @Override
        public DisplayAdapter with(ResourcesFactory factory) {
            return AdapterFactory.create(factory);
        }
    };

    // Configuration.fontWeightAdjustment exists from API 31 on, so it is set reflectively
    static void applyFontWeightFix(Configuration config) {
        if (Build.VERSION.SDK_INT >= 31) {
            // Any reflective failure is swallowed, leaving config untouched.
            try {
                Field field = Configuration.class.getField("fontWeightAdjustment");
                field.setInt(config, 0);
            } catch (Exception ignored) {
            }
        }
    }

    Context resolveContext(Context ctx);

    DisplayAdapter with(ResourcesFactory factory);

    default DisplayAdapter with(String name, ResourcesFactory factory) {
        return with(factory);
    }

    /**
     * The consumer edits a detached MetricsSnapshot; every field is then written back onto the
     * DisplayMetrics from getResources, and those same Resources are returned.
     */
    default DisplayAdapter withDisplayMetrics(String name, DisplayMetricsConsumer factory) {
        return with(name, context -> {
            Resources resources = context.getResources();
            MetricsSnapshot copy = MetricsSnapshot.from(resources.getDisplayMetrics());
            factory.accept(copy, context);
            copy.applyTo(resources.getDisplayMetrics());
            return resources;
        });
    }

    /**
     * Edits a copy so the context's own Configuration stays unchanged, then returns the Resources
     * of a context created for that copy.
     */
    default DisplayAdapter withConfiguration(String name, ConfigConsumer factory) {
        return with(name, context -> {
            Configuration copy = new Configuration(context.getResources().getConfiguration());
            factory.accept(copy, context);
            return context.withConfiguration(copy).getResources();
        });
    }

    default DisplayAdapter adaptShortEdge(int shortEdgeDp) {
        return adaptShortEdge(shortEdgeDp, true);
    }

    default DisplayAdapter adaptShortEdge(int shortEdgeDp, boolean ignoreSystemChange) {
        // When ignoreSystemChange is true, the font and density reset from ignoreSystemChanges is
        // chained before the metrics step.
        DisplayAdapter adapter = ignoreSystemChange ? ignoreSystemChanges(shortEdgeDp) : this;
        return adapter.withDisplayMetrics("adaptShortEdge", (metrics, context) -> {
            // Missing sizes fall back to the real screen size of the base context.
            if (metrics.getWidthPixels() <= 0 || metrics.getHeightPixels() <= 0) {
                ScreenSize size = ScreenSize.of(context.getBase());
                metrics.setWidthPixels(size.getWidth());
                metrics.setHeightPixels(size.getHeight());
            }
            // Density is short-edge pixels per target dp: for 1080x2340 and 375 dp it is 2.88, so
            // xdpi is 460.8 and densityDpi truncates to 460.
            metrics.setDensity((float) Math.min(metrics.getWidthPixels(), metrics.getHeightPixels()) / shortEdgeDp);
            metrics.setScaledDensity(metrics.getDensity());
            metrics.setXdpi(160.0F * metrics.getDensity());
            metrics.setYdpi(metrics.getXdpi());
            metrics.setDensityDpi((int) metrics.getXdpi());
        });
    }

    default DisplayAdapter minAspectRatio(int ratioWidth, int ratioHeight) {
        float length = (float) ratioWidth / ratioHeight;
        return withDisplayMetrics("minAspectRatio", (metrics, context) -> {
            ScreenSize size = ScreenSize.of(context.getBase());
            metrics.setWidthPixels(size.getWidth());
            metrics.setHeightPixels(size.getHeight());
            if (size.getHeight() > size.getWidth()) {
                // Portrait example with 16:9: 1080x1600 gives 1600/1080 ≈ 1.48 < 1.78, so width
                // becomes round(1600 / 1.778) = 900; screens already that elongated keep their
                // size.
                if ((float) size.getHeight() / size.getWidth() < length) {
                    metrics.setWidthPixels(Math.round((float) size.getHeight() / length));
                }
            } else if ((float) size.getWidth() / size.getHeight() < length) {
                metrics.setHeightPixels(Math.round((float) size.getWidth() / length));
            }
        });
    }

    default DisplayAdapter ignoreSystemChanges(int shortEdger) {
        return withConfiguration("ignoreSystemChanged", (config, context) -> {
            config.fontScale = 1.0F;
            applyFontWeightFix(config);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int shortEdge = Math.min(dm.heightPixels, dm.widthPixels);
            // Zero sizes or a non-positive target leave densityDpi as it was; otherwise 1080 px
            // and 375 dp give 172800 / 375 = 460 by integer division.
            if (shortEdge > 0 && shortEdger > 0) {
                config.densityDpi = shortEdge * 160 / shortEdger;
            }

        });
    }

    /**
     * Resolves the chain against a fresh AdaptedContext rather than ctx itself.
     */
    default Context wrapContext(Context ctx) {
        return resolveContext(new AdaptedContext(ctx));
    }

    default Context adaptContext(Context baseContext) {
        return resolveContext(baseContext);
    }

    interface DisplayMetricsConsumer {
        void accept(MetricsSnapshot metrics, ConfiguredContext context);
    }

    interface ConfigConsumer {
        void accept(Configuration config, ConfiguredContext context);
    }

    interface ResourcesFactory {
        Resources create(ConfiguredContext context);
    }
}
