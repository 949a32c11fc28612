/*
 * Resolves Android resource names to integer IDs at runtime with Resources.getIdentifier against
 * the context's own package, and builds view lookup, string, formatted string and drawable helpers
 * on top of that lookup. Every typed helper funnels into getResId(Context, String, String), which
 * caches IDs in a static concurrent map keyed by "type:name". Overloads without a Context use
 * AppContext.AppContext(). Unresolved names give 0, null or "" rather than throwing.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.meta.android.mpg.mix.util3.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源查找工具类（无继承依赖）。
 * 用于查找 res/layout, res/string, res/drawable 等资源 ID。
 * 带内置缓存。
 */
public final class ResourceFinder {

    /**
     * Returns null for a null root, an empty name, or a name with no "id" resource. The cast to T
     * is unchecked, so choosing the wrong T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public static <T extends View> T findView(View root, String resName) {
        if (root == null || TextUtils.isEmpty(resName)) return null;
        int id = getViewId(root.getContext(), resName);
        if (id != 0) return (T) root.findViewById(id);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewAndClick(View root, String resName, View.OnClickListener listener) {
        T view = findView(root, resName);
        if (view != null) view.setOnClickListener(listener);
        return view;
    }

    private static final String TAG = "ResourceFinder";

    // 全局缓存（静态共享，线程安全）
    private static final Map<String, Integer> cache = new ConcurrentHashMap<>();
    private static final Map<String, Integer> idCache = new ConcurrentHashMap<>();

    /**
     * 通用方法：全局共享缓存
     */
    public static int getResId(Context context, String resName, String type) {
        // TextUtils.isEmpty also covers a null name, so both cases return 0 before any key is
        // built or the cache is touched.
        if (context == null || TextUtils.isEmpty(resName)) return 0;
        // The type is part of the key, so one name under several types gets separate entries, for
        // example "layout:main" and "id:main".
        String key = type + ":" + resName;
        
        // Only nonzero IDs are put and nothing is ever removed, so once containsKey is true, get
        // cannot return null and the unboxing is safe.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        try {
            int id = context.getResources().getIdentifier(resName, type, context.getPackageName());
            // A missing resource is never cached, so every later lookup of that name repeats
            // getIdentifier and logs the warning again.
            if (id != 0) {
                cache.put(key, id);
            } else {
                Log.w(TAG, "Resource not found: R." + type + "." + resName);
            }
            return id;
        } catch (Exception e) {
            Log.e(TAG, "Get ResId failed: " + resName, e);
            return 0;
        }
    }

    /**
     * 获取资源ID - 直接传入类型
     */
    public static int getResId(String resName, String type) {
        return getResId(AppContext.AppContext(), resName, type);
    }

    /**
     * 获取 View ID
     */
    public static int getViewId(Context context, String resName) {
        return getResId(context, resName, "id");
    }

    /**
     * 简化版：只传 id 名称，使用应用 Context
     */
    public static int getId(String resName) {
        return getResId(resName, "id");
    }

    /**
     * 获取布局ID
     */
    public static int getLayoutId(Context context, String resName) {
        return getResId(context, resName, "layout");
    }

    /**
     * 简化版：默认使用 ApplicationContext
     */
    public static int getLayoutId(String resName) {
        return getResId(resName, "layout");
    }

    /**
     * 根据资源名称获取字符串ID
     */
    public static int getStringId(Context context, String resName) {
        return getResId(context, resName, "string");
    }

    /**
     * 简化版
     */
    public static int getStringId(String resName) {
        return getResId(resName, "string");
    }

    /**
     * 根据资源名称获取Drawable ID
     */
    public static int getDrawableId(Context context, String resName) {
        return getResId(context, resName, "drawable");
    }

    /**
     * 简化版
     */
    public static int getDrawableId(String resName) {
        return getResId(resName, "drawable");
    }

    /**
     * 获取样式ID
     */
    public static int getStyleId(Context context, String resName) {
        return getResId(context, resName, "style");
    }
    // --- 进阶便捷方法：直接获取实际资源值 ---

    /**
     * 获取字符串资源
     * @param context 上下文
     * @param resName 字符串资源名称
     * @return 字符串资源内容
     */
    public static String getString(Context context, String resName) {
        // Returns "" when the name does not resolve, which callers cannot tell apart from a string
        // resource whose value is empty.
        int strId = getStringId(context, resName);
        if (strId != 0) {
            return context.getString(strId);
        }
        
        return "";
    }

    /**
     * 使用应用上下文获取字符串资源（简化版）
     * @param resName 字符串资源名称
     * @return 字符串资源内容
     */
    public static String getString(String resName) {
        return getString(AppContext.AppContext(), resName);
    }

    /**
     * 获取带参数的格式化字符串资源
     * @param context 上下文
     * @param resName 字符串资源名称
     * @param args 格式化参数
     * @return 格式化后的字符串
     */
    public static String formatString(Context context, String resName, Object... args) {
        int strId = getStringId(context, resName);
        if (strId != 0) {
            // args go to Context.getString(int, Object...), which formats the resource text with
            // them as String.format would.
            return context.getString(strId, args);
        }
        
        return "";
    }

    /**
     * 使用应用上下文获取带参数的格式化字符串资源（简化版）
     * @param resName 字符串资源名称
     * @param args 格式化参数
     * @return 格式化后的字符串
     */
    public static String formatString(String resName, Object... args) {
        return formatString(AppContext.AppContext(), resName, args);
    }

    /**
     * 获取Drawable资源
     * @param context 上下文
     * @param resName Drawable资源名称
     * @return Drawable对象
     */
    public static Drawable getDrawable(Context context, String resName) {
        int drawableId = getDrawableId(context, resName);
        if (drawableId != 0) {
            // From API 21 Context.getDrawable applies the context's theme; the older
            // Resources.getDrawable path loads without a theme. Both return null for an unresolved
            // name.
            if (Build.VERSION.SDK_INT >= 21) {
                return context.getDrawable(drawableId);
            } else {
                return context.getResources().getDrawable(drawableId);
            }
        }
        return null;
    }

    /**
     * 使用应用上下文获取Drawable资源（简化版）
     * @param resName Drawable资源名称
     * @return Drawable对象
     */
    public static Drawable getDrawable(String resName) {
        return getDrawable(AppContext.AppContext(), resName);
    }
}
