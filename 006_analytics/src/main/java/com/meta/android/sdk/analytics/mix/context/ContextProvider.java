/*
 * Supplies a host Context and the host's version number, but only when ChannelInfo says the app
 * runs in a channel directory. The context is found by scanning the window manager's views for one
 * whose text form names QuitGameFloatView and taking its first child's context. It is held weakly
 * and looked up again once it has been collected. loadClass resolves host classes through that
 * context's class loader, and getMetaVersion reads a static int field from one such class.
 */
package com.meta.android.sdk.analytics.mix.context;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.WindowManagerViews;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 上下文信息提供对象.
 */
public final class ContextProvider {

    public static final String TAG = "a";

    public WeakReference<Context> contextRef;
    public int metaVersion;

    public ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return ContextHolder.getInstance();
    }

    public static class ContextHolder {

        public final static ContextProvider instance = new ContextProvider();

        public static ContextProvider getInstance() {
            return instance;
        }
    }

    public Context getHostContext() {
        if (!ChannelInfo.isInChannelDir()) {
            return null;
        }

        // fetchContext may return null, so a failed lookup is retried on the next call rather than
        // kept.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(fetchContext());
        }

        return contextRef.get();
    }

    /**
     * 获取meta的版本号.
     *
     * @return 版本号
     */
    public int getMetaVersion() {
        if (!ChannelInfo.isInChannelDir()) {
            // Fixed value outside a channel directory; ReflectBridge compares the version against
            // 3000000, so this path always selects the two-argument Event constructor.
            return 9999999;
        }

        // Zero marks the value as not loaded yet; a failed load leaves it at 0, so each later call
        // tries again.
        if (metaVersion == 0) {
            loadMetaVersion();
        }
        return metaVersion;
    }

    public final boolean loadMetaVersion() {
        try {
            Class<?> buildConfigClass = loadClass("com.meta.config.LibBuildConfig");
            Field versionCodeField = buildConfigClass.getField("META_VERSION_CODE");
            metaVersion = versionCodeField.getInt(null);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.logInfo(new Object[]{TAG, "invokeMetaConfig Exception", e.toString()});
        }
        return false;
    }

    @SneakyThrows
    public final Class<?> loadClass(String cls) {
        Context context = getHostContext();
        if (context == null) {
            return null;
        }
        // initialize is false, so the class's static initializer is not run at this point; a
        // ClassNotFoundException reaches the caller unchecked through @SneakyThrows.
        return Class.forName(cls, false, context.getClassLoader());
    }

    public final Context fetchContext() {
        Context needContext = null;
        try {
            ArrayList<View> views = WindowManagerViews.getViews();
            if (views != null) {
                Logger.logInfo(new Object[]{TAG + "拿到的view列表" + views.size()});
                for (View view : views) {
                    String viewName = view.toString();
                    if (viewName.contains("QuitGameFloatView")) {
                        Logger.logInfo(new Object[]{TAG, "QuitGameFloatView", view.toString()});
                        List<View> childViews = getChildViews(view);
                        if (!childViews.isEmpty()) {
                            needContext = childViews.get(0).getContext();
                            Logger.logInfo(new Object[]{TAG, "context", needContext});
                            break;
                        }
                    }
                }
            } else {
                Logger.logInfo(new Object[]{TAG + "没有拿到的view列表"});
            }
        } catch (Throwable e) {
            Logger.logInfo(new Object[]{"fetchContext Exception", e.toString()});
        }
        return needContext;
    }

    /**
     * 返回view的所有子View.
     *
     * @param view 父view
     * @return 所有子view
     */
    public final List<View> getChildViews(View view) {
        // Only direct children are collected; a view that is not a ViewGroup yields an empty list,
        // which makes fetchContext skip it.
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.add(group.getChildAt(i));
            }
        }
        return views;
    }

}
