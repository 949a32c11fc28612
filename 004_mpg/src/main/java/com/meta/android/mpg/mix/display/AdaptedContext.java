/*
 * Wraps a Context but answers getResources and getAssets from a separate Resources object, taken
 * at construction from a transformed context and replaceable later through setResources. Layout
 * inflaters obtained from it are rebound to it, so inflated views also read those Resources.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.meta.android.mpg.mix.support.ContextResolver;

public class AdaptedContext extends ContextWrapper {
    private Resources adaptedResources;

    public AdaptedContext(Context base) {
        this(base, ctx -> ctx);
    }

    public AdaptedContext(Context base, ContextTransform transformer) {
        super(base);
        // The transformer receives the context returned by ContextResolver.resolve, and only the
        // Resources of its result are kept; the transformed context itself is dropped.
        adaptedResources = transformer.transform(ContextResolver.resolve(base)).getResources();
    }

    public synchronized void setResources(Resources resources) {
        adaptedResources = resources;
    }

    @Override
    public Resources getResources() {
        return adaptedResources;
    }

    public AssetManager getAssets() {
        return adaptedResources.getAssets();
    }

    // Inflaters are rebound to this context so inflated views see the adapted resources
    @Override
    public Object getSystemService(String name) {
        Object systemService = super.getSystemService(name);
        if (systemService instanceof LayoutInflater) {
            return ((LayoutInflater) systemService).cloneInContext(this);
        }
        return systemService;
    }

    public interface ContextTransform {
        Context transform(Context baseContext);
    }
}
