package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.meta.android.mpg.mix.util.ContextHolder;

/**
 * Looks up resources by name at runtime with getIdentifier, which returns 0 for a name that does
 * not exist. Overloads without a Context use ContextHolder's context and its package.
 */
public final class ResourceUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View container, String resName) {
        // This is an unchecked cast, so choosing the wrong T fails with ClassCastException where
        // the caller assigns the result.
        return (T) container.findViewById(getId(container.getContext(), resName));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewAndSetClick(View container, String resName, View.OnClickListener onClickListener) {
        // If resName is unknown or the view is not in container, v is null and setOnClickListener
        // throws NullPointerException.
        View v = container.findViewById(getId(container.getContext(), resName));
        v.setOnClickListener(onClickListener);
        return (T) v;
    }

    public static int getId(Context context, String resName) {
        return getResourceId(context, resName, "id");
    }

    public static int getId(String resName) {
        return getResourceId(resName, "id");
    }

    public static int getLayoutId(Context context, String resName) {
        return getResourceId(context, resName, "layout");
    }

    public static int getLayoutId(String resName) {
        return getResourceId(resName, "layout");
    }

    public static int getStringId(String resName) {
        return getResourceId(resName, "string");
    }

    public static String getString(String resName) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return ContextHolder.getContext().getString(getStringId(resName));
    }

    public static String getString(String resName, Object... formatArgs) {
        return ContextHolder.getContext().getString(getStringId(resName), formatArgs);
    }

    public static int getDrawableId(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    public static int getDrawableId(String resName) {
        return getResourceId(resName, "drawable");
    }

    /**
     * 兼容低级版本
     *
     * @param context context
     * @param resName 资源名称
     * @return drawable
     */
    public static Drawable getDrawable(Context context, String resName) {
        // Context.getDrawable exists only from API 21. Older devices go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(getDrawableId(context, resName));
        } else {
            return context.getResources().getDrawable(getDrawableId(context, resName));
        }
    }

    public static Drawable getDrawable(String resName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextHolder.getContext().getDrawable(getDrawableId(resName));
        } else {
            return ContextHolder.getContext().getResources().getDrawable(getDrawableId(resName));
        }
    }

    public static int getStyleId(Context context, String resName) {
        return getResourceId(context, resName, "style");
    }

    public static int getResourceId(Context context, String resName, String defType) {
        return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }

    /**
     * Names resolve only against the package of ContextHolder's context.
     */
    public static int getResourceId(String resName, String defType) {
        return ContextHolder.getContext().getResources().getIdentifier(resName, defType, ContextHolder.getContext().getPackageName());
    }
}
