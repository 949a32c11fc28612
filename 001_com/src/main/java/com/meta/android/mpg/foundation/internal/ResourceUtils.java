/*
 * Looks up Android resources by name at run time, resolving every name against the given context's
 * own package through getResourceId. The typed helpers only fix the resource type string and then
 * load the string, drawable or layout that the resolved id points to.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

public final class ResourceUtils {
    public static int getId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "id");
    }

    public static int getLayoutId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "layout");
    }

    public static View inflateLayout(Context context, String resourceName) {
        // The layout is inflated with no parent, so the root's XML layout parameters are not
        // applied until the caller adds the view to a parent.
        return LayoutInflater.from(context).inflate(getLayoutId(context, resourceName), null);
    }

    public static int getStringId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "string");
    }

    public static String getString(Context context, String resourceName) {
        return context.getString(getStringId(context, resourceName));
    }

    public static String getFormattedString(Context context,
                                            String resourceName, Object value) {
        return context.getString(getStringId(context, resourceName), value);
    }

    public static int getDrawableId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "drawable");
    }

    public static Drawable getDrawable(Context context, String resourceName) {
        // Context.getDrawable exists from API 21; older devices fall back to the deprecated
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(getDrawableId(context, resourceName));
        }
        return context.getResources().getDrawable(
                getDrawableId(context, resourceName));
    }

    public static int getStyleId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "style");
    }

    @SuppressWarnings("all")
    public static int getResourceId(Context context, String resourceName,
                                    String type) {
        // getIdentifier returns 0 for an unknown name, and the loading helpers pass that value
        // straight on to the framework.
        return context.getResources().getIdentifier(resourceName, type,
                context.getPackageName());
    }
}
