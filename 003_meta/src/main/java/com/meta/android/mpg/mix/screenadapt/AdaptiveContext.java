/*
 * Wraps a Context so that resources, and layouts inflated through it, use display metrics
 * rewritten by a MetricsAdapter. The constructor copies the base metrics and builds a separate
 * context of the same size. It pushes the copy into that context's resources and lets the adapter
 * change them in place. getResources serves those adapted resources, and getSystemService hands
 * out an inflater bound to this wrapper.
 */
package com.meta.android.mpg.mix.screenadapt;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

/**
 * AdaptiveContext
 * 基于虚拟显示创建的 DisplayContext，使用适配后的尺寸资源
 */
public class AdaptiveContext extends ContextWrapper {

    private final Context adaptedContext;

    /**
     * @param base    原始 Context
     * @param adapter 尺寸适配器
     */
    public AdaptiveContext(Context base, MetricsAdapter adapter) {
        super(base);
        if (base == null || adapter == null) {
            throw new IllegalArgumentException("Context and adapter cannot be null");
        }
        DisplayMetrics dm = getAdaptedMetrics(base);
        adaptedContext = createDisplayContext(base, dm);
        // The base configuration is reapplied together with the copied metrics, so the new
        // resources match the base before the adapter scales them.
        adaptedContext.getResources()
                .updateConfiguration(base.getResources().getConfiguration(), dm);
        adapter.adapt(adaptedContext);
        Log.i("DesignContext", "Adaptive: " + getResources().getDisplayMetrics());
    }

    private Context createDisplayContext(Context context, DisplayMetrics dm) {
        try {
            DisplayManager manager = (DisplayManager) context.getSystemService(
                    Context.DISPLAY_SERVICE);
            VirtualDisplay display = manager.createVirtualDisplay(
                    "UIAdaptDisplay",
                    dm.widthPixels, dm.heightPixels,
                    dm.densityDpi, null, 0
            );
            Context displayContext;
            try {
                displayContext = context.createDisplayContext(display.getDisplay());
            } finally {
                // 创建完 DisplayContext 后释放虚拟显示
                if (display != null) {
                    display.release();
                }
            }
            return displayContext;
        } catch (Throwable ignore) {
        }
        try {
            // A package context of this same package is the fallback; if even that fails, the
            // NameNotFoundException becomes a RuntimeException.
            return context.createPackageContext(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private DisplayMetrics getAdaptedMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Working on a copy leaves the base context's own metrics untouched.
        dm.setTo(context.getResources().getDisplayMetrics());
        Log.i("DesignContext", "Context: " + dm);
        // A zero or negative size is read again from the display: via Context.getDisplay from API
        // 30, via WindowManager before that.
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            if (Build.VERSION.SDK_INT >= 30) {
                Display display = context.getDisplay();
                if (display != null) {
                    display.getMetrics(dm);
                }
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }
        if (dm.densityDpi <= 0) {
            int density;
            if (Build.VERSION.SDK_INT >= 24) {
                // An unknown density takes the device's stable density on API 24 and up, else the
                // system resources' density.
                density = DisplayMetrics.DENSITY_DEVICE_STABLE;
            } else {
                density = Resources.getSystem().getDisplayMetrics().densityDpi;
            }
            dm.densityDpi = density;
        }
        return dm;
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (service instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) service;
            // Cloning binds the inflater to this wrapper, so the views it inflates get the adapted
            // resources instead of the base ones.
            return inflater.cloneInContext(this);
        }
        return service;
    }

    @Override
    public Resources getResources() {
        return adaptedContext.getResources();
    }
}
